package com.lordara.base.debug.logger;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.lordara.base.utils.AppUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {

    // 若为true，则打印日志信息；反之，则关闭所有日志打印
    private static boolean enabled = true;

    // no log output
    static final int LOG_LEVEL_DISABLED = 0;

    // print to logcat, the default log level
    static final int LOG_LEVEL_LOGCAT = 1;

    // write log to sd file
    static final int LOG_LEVEL_FILE = 2;

    // SharedPreferences的名称，用于保存日志等级
    static final String SP_NAME = "log";

    // active log print
    private static volatile LogPrinter printer = LogcatPrinter.getInstance();

    public static void setLevel(@NonNull Context con, int logLevel) {
        switch (logLevel) {
            case LOG_LEVEL_DISABLED:
                printer = NullLogPrinter.getInstance();
                break;
            case LOG_LEVEL_LOGCAT:
                printer = LogcatPrinter.getInstance();
                break;
            case LOG_LEVEL_FILE:
                // 先校验一遍SD卡是否可以使用
                if (!FileLogPrinter.getInstance().isStorageReady()) {
                    Toast.makeText(con, "请确保sd卡已挂载并且可读写", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 提示一遍文件剩余容量较少
                if (FileLogPrinter.getInstance().isNearlyFull()) {
                    Toast.makeText(con, "文件保存量不足50kb,请注意", Toast.LENGTH_SHORT).show();
                }

                String filePath = Environment.getExternalStorageDirectory() + File.separator + con.getPackageName() + ".txt";
                FileLogPrinter.getInstance().setDirectory(filePath);
                printer = FileLogPrinter.getInstance();

                break;
        }
    }

    public static boolean isEnabled() {
        return !(printer instanceof NullLogPrinter);
    }

    // default log level is LOG_LEVEL_LOGCAT, method init is not necessary.
    public static void init(@NonNull Context con) {
        int level = con.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt("LOG_LEVEL", -1);
        if (level != -1) {
            setLevel(con, level);
        } else {
            enabled = AppUtils.isNotSpecialBuild(con);
            if (!enabled) {
                setLevel(con, LOG_LEVEL_DISABLED);
            }
        }
    }

    /**
     * [VERBOSE]
     */
    public static void verbose(String tag, String msg) {
        printer.verbose(tag, msg);
    }

    /**
     * [DEBUG]
     */
    public static void debug(String tag, String msg) {
        printer.debug(tag, msg);
    }

    public static void verboseObject(String tag, String msg, Object obj) {
        if (enabled) {
            StringBuilder sb = new StringBuilder(msg);
            if (obj != null) {
                if (obj instanceof byte[]) {
                    byte[] bytes = (byte[]) obj;
                    sb.append(new String(bytes));
                } else if (obj instanceof String) {
                    sb.append((String) obj);
                }
            }
            printer.debug(tag, sb.toString());
        }
    }

    /**
     * [INFO]
     */
    public static void info(String tag, String msg) {
        printer.info(tag, msg);
    }

    /**
     * [WARN]
     */
    public static void warn(String tag, String msg) {
        printer.warn(tag, msg);
    }

    /**
     * [ERROR]
     */
    public static void error(String tag, String msg) {
        printer.error(tag, msg);
    }

    public static String stackTraceToString(Exception e) {
        if (e != null) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            return sw.toString();
        } else {
            return "error is null";
        }
    }
}
