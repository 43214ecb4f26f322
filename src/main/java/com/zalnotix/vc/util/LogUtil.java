/*
 * Wraps android.util.Log so every message goes out under the single tag "VC_PROJECT", with the
 * caller's tag in brackets in front, e.g. "[CloseUtil]: InputStream close IOException". Nothing is
 * logged unless Logger.isEnabled() returns true.
 */
package com.zalnotix.vc.util;

import android.util.Log;

import com.lordara.base.debug.logger.Logger;

public class LogUtil {
    private static final String TAG = "VC_PROJECT";

    public static void v(String tag, String msg) {
        if (Logger.isEnabled()) {
            Log.v(TAG, "[" + tag + "]: " + msg);
        }
    }

    public static void d(String tag, String msg) {
        if (Logger.isEnabled()) {
            Log.d(TAG, "[" + tag + "]: " + msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (Logger.isEnabled()) {
            Log.d(TAG, "[" + tag + "]: " + msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (Logger.isEnabled()) {
            Log.e(TAG, "[" + tag + "]: " + msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (Logger.isEnabled()) {
            Log.e(TAG, "[" + tag + "]: " + msg, tr);
        }
    }
}
