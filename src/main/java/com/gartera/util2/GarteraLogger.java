/*
 * Gates log output. The four public level methods forward to Logger only while debug logs are
 * visible or enabled. init() sets enabled from Logger, except in SDK mode, and sets visible when a
 * system property equals the configured show value. enableDebugLogOnKey can turn visibility on
 * later. The first message after each init also prints both flags.
 */
package com.gartera.util2;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.SystemPropertyUtils;
import com.gartera.config.AppConfig;
import com.gartera.sdk.R;

public class GarteraLogger {

    /**
     * True from init when the system property matches, or after a matching key code.
     */
    private static boolean debugLogVisible;
    private static boolean debugLogEnabled;

    /**
     * Reset by init, so the first message after each init logs the flag state once.
     */
    private static boolean firstLogPending = true;

    public static void debug(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    public static void info(String tag, String message) {
        log(Log.INFO, tag, message);
    }

    public static void warn(String tag, String message) {
        log(Log.WARN, tag, message);
    }

    public static void error(String tag, String message) {
        log(Log.ERROR, tag, message);
    }

    /**
     * isLoggable() returns true when both flags are off, which here means skip. For example,
     * visible false and enabled false returns before the switch. A level outside the five cases
     * reaches the switch but logs nothing.
     */
    private static void log(int level, String tag, String message) {
        if (firstLogPending) {
            Log.e("GarteraLog", debugLogVisible + "\t" + debugLogEnabled);
            firstLogPending = false;
        }
        if (isLoggable()) {
            return;
        }
        switch (level) {
            case Log.VERBOSE:
                Logger.verbose(tag, message);
                break;
            case Log.DEBUG:
                Logger.debug(tag, message);
                break;
            case Log.INFO:
                Logger.info(tag, message);
                break;
            case Log.WARN:
                Logger.warn(tag, message);
                break;
            case Log.ERROR:
                Logger.error(tag, message);
                break;
        }
    }

    public static void noOp(String message) {

    }

    /**
     * Enabled is read from Logger first and then forced false in SDK mode. A null property value
     * leaves debug logs not visible.
     */
    public static void init(Context context) {
        firstLogPending = true;
        debugLogEnabled = Logger.isEnabled();
        if (AppConfig.getInstance().isGarteraSdk()) {
            debugLogEnabled = false;
        }
        Resources res = context.getResources();
        String property = res.getString(R.string.gartera_log_prop);
        String defValue = res.getString(R.string.gartera_log_prop_default);
        String debugValue = res.getString(R.string.gartera_log_prop_show);
        String value = SystemPropertyUtils.getSystemPropertyOrDefault(property, defValue);
        debugLogVisible = value != null && value.equals(debugValue);
    }

    /**
     * Only turns visibility on; a non-matching key leaves it unchanged, and nothing here turns it
     * off.
     */
    public static void enableDebugLogOnKey(Context context, int keyCode) {
        if (context.getResources().getInteger(R.integer.gartera_log_receiver) == keyCode) {
            debugLogVisible = true;
        }
    }

    /**
     * 是否不打印debug日志
     *
     * @return true：不打印 false：打印
     */
    public static boolean isLoggable() {
        return !debugLogVisible && !debugLogEnabled;
    }

    public static boolean isDebugLogVisible() {
        return debugLogVisible;
    }

    public static boolean isDebugLogEnabled() {
        return debugLogEnabled;
    }

}
