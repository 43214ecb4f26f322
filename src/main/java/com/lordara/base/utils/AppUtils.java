/*
 * Static helpers shared across the library: executors taken from ThreadPools, a main-thread
 * Handler, a lazily built StorageHelper, build-number and device checks, and a way to hand a file
 * to another app through an Intent. getFileUri chooses between a FileProvider content URI and a
 * plain file URI by OS level and device. attachFileToIntent builds on it by setting the URI and
 * type and adding read or write grants.
 */
package com.lordara.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.thread.ThreadPools;
import com.lordara.base.utils.storage.StorageHelper;

import java.io.File;
import java.util.concurrent.ExecutorService;

/**
 * Function:不能随便动
 */

public class AppUtils {

    private final static int[] codeTable = new int[]{586, 716, 931, 895, 149, 465, 656, 354, 361, 711, 931, 677, 599, 421, 120, 368};

    public static int[] getCodeTable() {
        return codeTable;
    }

    private static StorageHelper sharedLoader;

    /**
     * Caches the first helper built; it uses the application context so the cached object does not
     * keep an activity alive.
     */
    public static StorageHelper getSharedLoader(Context context) {
        if (sharedLoader == null) {
            return sharedLoader = new StorageHelper(context.getApplicationContext());
        }
        return sharedLoader;
    }

    /**
     * These casts run when the class loads; if a pool is not an ExecutorService, loading fails
     * with ExceptionInInitializerError.
     */
    public static final ExecutorService ioExecutor = (ExecutorService) ThreadPools.ioPool;
    public static final ExecutorService networkExecutor = (ExecutorService) ThreadPools.networkPool;
    public static final ExecutorService cpuExecutor = (ExecutorService) ThreadPools.cpuPool;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean isNotSpecialBuild(Context context) {
        int versionCode = PackageUtils.getCurrentVersionCode(context);
        // Example: version code 1200 gives false, and 1201 gives true.
        return versionCode % 100 != 0;
    }

    public static String getChannel(Context context) {
        return MetaDataUtils.getMetaDataString(context, "LINKIN_CHANNEL", "none");
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isZxicDevice() {
        if (!isNougatOrLater()) {
            return false;
        }
        String manufacturer = SystemPropertyUtils.getSystemProperty("ro.product.manufacturer");
        // Exact, case-sensitive comparison; before Android N the method returns false without
        // reading the property.
        return TextUtils.equals("ZXIC", manufacturer);
    }

    public static boolean isDolphinDevice() {
        if (!isNougatOrLater()) {
            return false;
        }
        String productDevice = SystemPropertyUtils.getSystemProperty("ro.product.device");
        // Case-sensitive substring match on the device name property.
        return productDevice.contains("dolphin");
    }

    public static Uri getFileUri(Context context, String filePath) {
        if (!FileUtils.isFileExists(filePath)) {
            return null;
        }

        Uri apkUri;
        if (isNougatOrLater() && !isDolphinDevice()) {
            Logger.debug("AppUtils", "pkg = " + context.getPackageName());
            apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
        } else {
            apkUri = Uri.parse("file://" + filePath);
        }
        return apkUri;
    }

    public static Intent attachFileToIntent(Context context, Intent intent, String fileType, String filePath, boolean write) {
        Uri fileUri = getFileUri(context, filePath);
        if (fileUri == null) {
            // When the file is absent, the intent comes back unchanged, with no data, type or
            // grant flags.
            return intent;
        }
        if (isNougatOrLater()) {
            // Grants are added only on N and later, where the URI is a content URI that the
            // receiver needs permission to open.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (write) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }

        intent.setDataAndType(fileUri, fileType);
        return intent;
    }

    public static boolean enabled = false;
}
