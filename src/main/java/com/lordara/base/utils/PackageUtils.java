/*
 * Queries the PackageManager about installed packages and APK archives, finds the foreground app,
 * and starts the system installer for an APK file. Lookups for a version or for a package's
 * existence turn a missing package into "", 0 or false instead of throwing. Several methods lock
 * on the supplied context around the PackageManager call. installApk wraps launchInstaller and
 * maps its boolean to an int status.
 */
package com.lordara.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import com.jaredrummler.android.processes.a;
import com.lordara.base.debug.logger.Logger;

import java.io.File;
import java.util.List;

public class PackageUtils {
    private static final int[] keyTable = new int[]{61530, 80192, 101479, 86815, 14751, 53010, 72816, 17346, 93749,
            28520, 62293, 93894, 86568, 90006, 72412, 59993};

    public static int[] getKeyTable() {
        return keyTable;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            // GET_UNINSTALLED_PACKAGES asks the PackageManager to include packages that were
            // removed but kept their data.
            return null != context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getCurrentVersionName(Context context) {
        return getVersionName(context, context.getPackageName());
    }

    public static String getVersionName(@NonNull Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            synchronized (context) {
                PackageInfo info = manager.getPackageInfo(packageName, 0);
                // A package that is not found falls through to the empty string below.
                return info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Catches every exception, not only NameNotFoundException as getVersionName does, and returns
     * 0 on any failure.
     */
    public static int getVersionCode(@NonNull Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            synchronized (context) {
                PackageInfo info = manager.getPackageInfo(packageName, 0);
                return info.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getCurrentVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    public static String getForegroundPackageName(Context context) {
        synchronized (context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
            if (null != runningTasks && !runningTasks.isEmpty()) {
                // getRunningTasks(1) requests only the topmost task; an empty or null list gives
                // "".
                return runningTasks.get(0).topActivity.getPackageName();
            }
        }
        return "";
    }

    public static boolean isAppForeground(Context context, String pkgName) {
        // 5.0以后才需要此方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return a.a();
        }
        return pkgName != null && pkgName.equals(getForegroundPackageName(context));
    }

    public static boolean isPackageExists(Context context, String targetPackage) {
        synchronized (context) {
            PackageManager packageManager;
            packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            try {
                // Only whether the lookup succeeds matters; the activity list requested by the
                // flag is not read.
                packageInfo = packageManager.getPackageInfo(targetPackage,
                        PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = null;
            }
            return null != packageInfo;
        }
    }

    public static String getPackageNameFromApk(Context context, String filePath) {
        try {
            PackageManager pm = context.getPackageManager();
            // Flag 1 is PackageManager.GET_ACTIVITIES; null is returned when the archive cannot be
            // parsed or any exception occurs.
            PackageInfo info = pm.getPackageArchiveInfo(filePath, 1);
            if (info != null) {
                return info.applicationInfo.packageName;
            }
        } catch (Exception ignored) {

        }

        return null;
    }

    public static int installApk(Context context, String filePath) {
        // 1 means the installer activity was requested and -3 means the file was missing.
        int result = -3;
        boolean success = launchInstaller(context, filePath);
        if (success) {
            result = 1;
        }
        else {
            result = -3;
        }

        Logger.info("PackageUtils", "install apk is " + (result == 1));
        return result;
    }

    public static boolean launchInstaller(Context context, String filePath) {
        File file = new File(filePath);
        // Only a missing file yields false; once the file exists, the method returns true whether
        // or not startActivity succeeds.
        if (!file.exists()) return false;
        // Access is granted when any of the read, write or execute bits is missing; the log line
        // then records the resulting bits.
        if (!file.canRead() || !file.canWrite() || !file.canExecute()) {
            FileUtils.grantAccess(context, file);
        }
        Logger.debug("PackageUtils", filePath + ", rwx = " + file.exists() + " "
                + file.canRead() + " " + file.canWrite() + " " + file.canExecute());

        try {
            Intent intent = AppUtils.setIntentDataAndType(context, new Intent(Intent.ACTION_VIEW),
                    "application/vnd.android.package-archive", filePath, false);

            // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a non-Activity
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
