/*
 * Wraps android.util.Log and writes every message under one fixed tag, with the caller's tag in
 * brackets before the text. Nothing is written until setEnabled(true) is called. The flag is a
 * plain static shared by every caller.
 */
package com.zalnotix.loader.udp;

import android.util.Log;

public class Logger {

    private static boolean enabled = false;

    public static void verbose(String tag, String msg) {
        if (enabled) {
            Log.v("VC_LOADER", "[" + tag + "]: " + msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d("VC_LOADER", "[" + tag + "]: " + msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e("VC_LOADER", "[" + tag + "]: " + msg);
        }
    }

    public static void errorWithThrowable(String tag, String msg, Throwable throwable) {
        if (enabled) {
            Log.e("VC_LOADER", "[" + tag + "]: " + msg, throwable);
        }
    }

    public static void setEnabled(boolean enable) {
        Logger.enabled = enable;
    }
}
