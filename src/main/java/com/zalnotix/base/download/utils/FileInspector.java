/*
 * Predicates that decide whether a file or destination is usable: URL validity, free space, exact
 * length, MD5 match and the package name inside an APK.
 */
package com.zalnotix.base.download.utils;

import android.content.Context;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.Md5Util;
import com.lordara.base.utils.PackageUtils;
import com.lordara.base.utils.StorageUtils;

import java.io.File;

/**
 * 对文件进行各种属性的测试
 */
public class FileInspector {

    public static boolean isValidUrl(String url) {
        return DownloadUtils.isValidHttpUrl(url);
    }

    public static boolean hasEnoughSpace(String path, long size) {
        // A null path counts as not enough space; otherwise the available size is logged before
        // StorageUtils decides.
        if (path == null) {
            return false;
        } else {
            Logger.debug("Inspector", "available = " + StorageUtils.getAvailableSize(path) + ", need " + size);
            return StorageUtils.isSpaceEnough(path, size);
        }
    }

    /**
     * 检测文件长度
     */
    public static boolean hasExpectedLength(File file, long length) {
        return file.exists() && file.length() == length;
    }

    /**
     * 检测文件md5
     */
    public static boolean matchesMd5(File file, String md5) {
        return Md5Util.verifyMd5(file.getAbsolutePath(), md5);
    }

    public static boolean matchesStoredHash(Context context, File file, String packageName) {
        if (packageName != null) {
            // True only when the package name read from the APK at this path equals the given one;
            // a null name always gives false.
            return packageName.equals(PackageUtils.getPackageNameFromApk(context, file.getAbsolutePath()));
        }
        return false;
    }

    public static boolean verifyFile(Context context, File file, String md5,
                                     String packageName, boolean hasFileId) {
        // Checks go by priority: a non-null MD5 decides alone, even if a package name is also
        // given, then a package name. With neither, the file is accepted exactly when the caller
        // has a file id, so its content is not checked at all.
        if (md5 != null) {
            return matchesMd5(file, md5);
        } else if (packageName != null) {
            return matchesStoredHash(context, file, packageName);
        } else {
            return hasFileId;
        }
    }

}
