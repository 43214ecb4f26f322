/*
 * Finds the name of the current process, first by matching its pid in ActivityManager's
 * running-process list and otherwise by reading the process's /proc cmdline file.
 * getActivityManager supplies the system service to the first step.
 */
package com.lordara.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.lordara.base.debug.logger.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProcessUtils {
    private static final int[] keyTable = new int[]{18050, 36261, 48412, 35881, 32346, 23155, 6720, 20976};

    public static int[] getKeyTable() {
        return keyTable;
    }

    public static String getCurrentProcessName(Context context) {
        String processName = "";
        int pid = android.os.Process.myPid();
        try {
            // A null process list throws inside the loop, and the empty catch keeps processName
            // empty, so the /proc fallback runs.
            for (ActivityManager.RunningAppProcessInfo appProcess : getActivityManager(context).getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                    break;
                }
            }
        } catch (Exception e) {

        }
        // The /proc read is used only when the ActivityManager step found nothing.
        return TextUtils.isEmpty(processName) ? readProcessName(pid) : processName;
    }

    public static String readProcessName(int pid) {
        String processName = "";
        BufferedReader reader = null;
        try {
            // cmdline holds NUL-separated arguments with no newline; trim removes the NUL padding
            // because it strips every character up to U+0020.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
        } catch (Exception exception) {
            Logger.error("ProcessUtils", "getProcessName read is fail. exception = " + exception);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                Logger.error("ProcessUtils", "getProcessName close is fail. exception = " + exception);
            }
        }
        // Returns "" after a read failure, and null if the file is empty, because readLine returns
        // null then.
        return processName;
    }

    private static ActivityManager getActivityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }
}
