/*
 * Builds the file names and directories used for downloads. Files live under a zalnotix/download
 * or zalnotix/download_common subdirectory of external storage or the app cache. Each directory
 * getter returns an empty string when its base is unavailable, and getCandidateFiles lists where
 * an existing download_common file may already sit, for FileFinder to check in order. A file name
 * comes from the P2P file id or, without one, from the MD5 digest of the URL.
 */
package com.zalnotix.base.download.utils;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lordara.base.utils.Md5Util;
import com.lordara.base.utils.StorageUtils;
import com.lordara.base.utils.StringUtils;
import com.zalnotix.p2p.P2PParams;

import java.io.File;

/**
 * 定制文件路径的策略
 */

public class FilePaths {

    /**
     * Both suffixes begin and end with the separator, so a file name can be appended directly to
     * any directory a getter returns.
     */
    private static final String SAVE_SUFFIX_COMMON = File.separator + "zalnotix" + File.separator + "download_common" + File.separator;
    private static final String SAVE_SUFFIX_DOWNLOAD = File.separator + "zalnotix" + File.separator + "download" + File.separator;

    public static String buildFileName(String url, P2PParams peerParams, String extension) {
        if (TextUtils.isEmpty(extension)) {
            // A null or empty extension defaults to .vtd, so file id abc with no extension gives
            // abc.vtd.
            extension = ".vtd";
        }

        // A file id takes precedence, so one P2P file keeps the same name whatever URL it came
        // from. Without an id, equal URLs map to the same digest name.
        if (peerParams != null && !StringUtils.isEmpty(peerParams.fileId)) {
            return peerParams.fileId + extension;
        } else {
            return Md5Util.digestString(url) + extension;
        }
    }

    private static boolean isExistingDir(File dir) {
        return dir != null && dir.exists();
    }

    /**
     * Get the full qualified path of the default directory where application's downloaded data
     * save on external storage, e.g /storage/emulated/0/zalnotix/download.
     * Returns empty if SDCard doesn't exists.
     */
    public static String getExternalDownloadDir() {
        String baseDir = "";
        if (StorageUtils.isExternalStorageAvailable()) {
            baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // The ternary keeps an unavailable result empty instead of returning a bare suffix, so
        // callers can test it with isEmpty.
        return !TextUtils.isEmpty(baseDir) ? baseDir + SAVE_SUFFIX_DOWNLOAD : baseDir;
    }

    /**
     * 获取相对外部公共路径而言的下载文件路径
     */
    public static String getExternalCommonDir() {
        String baseDir = "";
        if (StorageUtils.isExternalStorageAvailable()) {
            baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return !TextUtils.isEmpty(baseDir) ? baseDir + SAVE_SUFFIX_COMMON : baseDir;
    }

    /**
     * Get the full qualified path of the default directory where application's downloaded data
     * save on internal storage, e.g /data/user/0/[package name]/cache/zalnotix/download.
     * Returns empty if storage doesn't exists.
     */
    public static String getCacheDownloadDir(@NonNull Context context) {
        String baseDir = "";
        // Uses the application context's cache directory; a null or missing directory gives the
        // empty result.
        File cahceDir = context.getApplicationContext().getCacheDir();
        if (isExistingDir(cahceDir)) {
            baseDir = cahceDir.getAbsolutePath();
        }
        return !TextUtils.isEmpty(baseDir) ? baseDir + SAVE_SUFFIX_DOWNLOAD : baseDir;
    }

    /**
     * 获取相对内部公共路径而言的下载文件路径
     */
    public static String getCacheCommonDir(@NonNull Context context) {
        String baseDir = "";
        File cahceDir = context.getApplicationContext().getCacheDir();
        if (isExistingDir(cahceDir)) {
            baseDir = cahceDir.getAbsolutePath();
        }
        return !TextUtils.isEmpty(baseDir) ? baseDir + SAVE_SUFFIX_COMMON : baseDir;
    }

    public static File[] getCandidateFiles(Context context, String filename) {
        File[] candidate = new File[0];
        // Unlike the getters above, this uses the given context directly and checks only that the
        // external root exists, not StorageUtils availability.
        File cacheDir = context.getCacheDir();
        File externalDir = Environment.getExternalStorageDirectory();
        if (isExistingDir(cacheDir) && isExistingDir(externalDir)) {
            String cachePath = cacheDir.getAbsolutePath();
            String externalPath = externalDir.getAbsolutePath();
            // The cache location is listed first, so FileFinder prefers it when both places hold a
            // valid file.
            candidate = new File[]{new File(cachePath + SAVE_SUFFIX_COMMON, filename),
                    new File(externalPath + SAVE_SUFFIX_COMMON, filename)};
        } else if (isExistingDir(cacheDir)) {
            String cachePath = cacheDir.getAbsolutePath();
            candidate = new File[]{new File(cachePath + SAVE_SUFFIX_COMMON, filename)};
        } else if (isExistingDir(externalDir)) {
            String externalPath = externalDir.getAbsolutePath();
            candidate = new File[]{new File(externalPath + SAVE_SUFFIX_COMMON, filename)};
        }
        // With neither base directory present the array stays empty, and a search over it finds
        // nothing.
        return candidate;

    }
}
