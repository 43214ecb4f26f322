/*
 * Stateless helpers for download requests. They check that P2P parameters carry a file id,
 * validate HTTP(S) URLs, and choose a save directory, falling back from external to internal
 * storage.
 */
package com.zalnotix.base.download.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.FileUtils;
import com.lordara.base.utils.StorageUtils;
import com.zalnotix.p2p.P2PParams;

import java.io.File;

import okhttp3.HttpUrl;

public class DownloadUtils {

    public static boolean hasFileId(P2PParams kwargs) {
        return kwargs != null && !TextUtils.isEmpty(kwargs.fileId);
    }

    public static boolean isValidHttpUrl(String url) {
        // OkHttp's HttpUrl.parse returns null for malformed or non-HTTP(S) input, so both kinds of
        // input fail here.
        return !TextUtils.isEmpty(url) && HttpUrl.parse(url) != null;
    }

    /**
     * 根据不同协议，校验 URL 是否可用
     *
     * @return 可用时返回原 URL，返回空字符串代表不可用
     */
    public static String checkHttpUrl(String uri) {
        if (TextUtils.isEmpty(uri)) {
            // Null or empty input comes back unchanged, so an empty string also covers the
            // rejection value below.
            return uri;
        }

        Uri parsedUri = Uri.parse(uri);
        String scheme = parsedUri.getScheme();
        // The scheme comparison is exact, so a scheme written as HTTP is rejected along with ftp
        // or a missing scheme.
        if (scheme == null || !(scheme.equals("http")
                || scheme.equals("https"))) {
            Logger.error("FileDownloader", "Can only download HTTP/HTTPS URIs: " + parsedUri);
            return "";
        }

        return uri;
    }

    public static String resolveSaveDir(Context context, String savePath) {
        // A path supplied by the caller is returned as is, with no creation or checks. Only the
        // default path goes through the fallbacks.
        if (TextUtils.isEmpty(savePath)) {
            savePath = FilePaths.getExternalCommonDir();
            // An empty external path means external storage is unavailable; the cache fallback can
            // itself be empty if the cache directory is missing.
            if (TextUtils.isEmpty(savePath)) {
                savePath = FilePaths.getCacheCommonDir(context);
            } else {
                FileUtils.createDir(savePath);
                File file = new File(savePath);
                if (file.exists()) {
                    // 检测权限,如果读写文件的权限不足则尝试授予权限
                    if (!file.canRead() || !file.canWrite() || !file.canExecute()) {
                        FileUtils.grantPermissions(context, file);
                    }
                    // 检测存储空间,如果存储空间不足则转移到内部存储
                    if (StorageUtils.getAvailableSize(savePath) <= 0) {
                        savePath = FilePaths.getCacheCommonDir(context);
                    }
                } else {
                    savePath = FilePaths.getCacheCommonDir(context);
                }
            }
        }
        return savePath;
    }

    public static String wrapInBrackets(String id) {
        return "【 " + id + " 】";
    }
}
