/*
 * Sends all logging through android.util.Log under the single tag VD_PROJECT, with the caller's
 * tag in the message. Every message is dropped unless Logger.isEnabled() returns true.
 */
package com.zalnotix.vd.util;

import android.util.Log;

import com.lordara.base.debug.logger.Logger;

public class LogUtil {

    private static final String TAG = "VD_PROJECT";

    /**
     * For example, v("Net", "ok") logs "[Net]: ok"; the string is built only after the check
     * passes.
     */
    public static void v(String tag, String msg) {
        if (Logger.isEnabled()) {
            Log.v(TAG, "[" + tag + "]" + ": " + msg);
        }
    }

    public static void d(String tag, String msg) {
        if (Logger.isEnabled()) {
            Log.d(TAG, "[" + tag + "]" + ": " + msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (Logger.isEnabled()) {
            Log.d(TAG, "[" + tag + "]" + ": " + msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (Logger.isEnabled()) {
            Log.e(TAG, "[" + tag + "]" + ": " + msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (Logger.isEnabled()) {
            Log.e(TAG, "[" + tag + "]" + ": " + msg, tr);
        }
    }
}
