/*
 * Finds, creates, searches and prunes the on-device cache folders that hold downloaded update
 * apks. createCacheDir picks a root through findCacheRoot, which tries the internal cache first
 * and then the external cache, and builds root + appDirSegment + name. getUpdateCacheDir asks for
 * the "update" folder with 52428800 bytes (50 MiB) free. findApkByMd5 scans the same "update"
 * folders for a ".vtd" file whose MD5 matches. clearOtherFiles then deletes its siblings. The
 * remaining helpers report cache size and writability for either root.
 */
package com.lordara.base.version.cache;

import android.content.Context;

import com.lordara.base.utils.FileUtils;
import com.lordara.base.utils.Md5Util;
import com.lordara.base.utils.StorageUtils;
import com.lordara.base.utils.StringUtils;
import com.lordara.base.version.bean.AppVInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载的apk的缓存文件处理
 */
public class CacheFiles {

    /**
     * Every cache path below is built as root + /zalnotix/ + name, so findApkByMd5 must use the
     * same segment.
     */
    private static final String appDirSegment = File.separator + "zalnotix" + File.separator;

    /**
     * 列出版本更新时候的文件
     * @param dir dir containing target files
     * @return target files
     */
    public static File[] listUpdateFiles(Context context, String dir) {
        // A missing directory, or a listFiles failure that returns null, yields an empty array
        // rather than null, so callers can iterate without checks.
        File file = new File(dir);
        if (!file.exists()) {
            return new File[0];
        }
        File[] files = file.listFiles();
        return files == null ? new File[0] :  files;
    }

    /**
     * @param name 文件夹的名字，用于升级仓库（apk包）的时候是“update”
     * @param needSize 需要的空间大小
     */
    public static String createCacheDir(Context context, String name, long needSize) {
        // A null root means neither cache had needSize free, and the method then returns null
        // without creating anything.
        String root = findCacheRoot(context, needSize);
        if (root != null) {
            // The returned path ends with a separator, so callers can append a file name directly.
            String dir = root + appDirSegment + name
                    + File.separator;
            FileUtils.createDir(dir, false);
            return dir;
        }
        return null;
    }

    /**
     * 获取apk的缓存文件夹
     */
    public static String getUpdateCacheDir(Context context) {
        // 获取apk包更新仓库的缓存文件夹
        return createCacheDir(context, "update", 52428800L);
    }

    /**
     * find suitable cache-root from internal or external when having enough space
     * @return absolute-path of cache root
     */
    private static String findCacheRoot(Context context, long needSize) {
        File external = null;
        if (StorageUtils.isExternalAvailable()) {
            external = context.getExternalCacheDir();
        }

        List<File> roots = new ArrayList<>();
        // Internal storage is listed first, so it wins whenever both roots have room. The external
        // entry may be null when external storage is unavailable, and the loop skips it.
        roots.add(context.getCacheDir()); // as internal-first
        roots.add(external);

        for (File each : roots) {
            if (each != null && StorageUtils.hasEnoughSpace(each.getAbsolutePath(), needSize)) {
                return each.getAbsolutePath();
            }
        }

        return null;
    }

    /**
     * 根据MD5查找新版本的apk文件
     */
    public static File findApkByMd5(Context context, AppVInfo info) {
        // This search tries external before internal, which is the reverse of findCacheRoot. If
        // both roots hold a matching file, the external one is returned.
        File[] roots = new File[]{context.getExternalCacheDir(), context.getCacheDir()};
        File[] files;
        String cacheDir;
        for (File root : roots) {
            if (root != null) {
                cacheDir = root + appDirSegment + "update" + File.separator;
                File file = new File(cacheDir);
                files = file.listFiles(); // may be null
                if (files != null) {
                    for (File each : files) {
                        // Only files ending in ".vtd" are hashed, so other files in the folder are
                        // never compared.
                        if (!each.getName().endsWith(".vtd")) {
                            continue;
                        }
                        if (Md5Util.verifyMd5(each.getAbsolutePath(), info.md5)) {
                            return each;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 删除过期的apk文件
     */
    public static void clearOtherFiles(File file) {
        String path = file.getParent();
        String voFileName = file.getName();
        // The name is split at dots and the part before the first dot becomes the key; for
        // "abc123.vtd" the key is "abc123". A name with no dot uses the whole name. A name
        // starting with a dot gives an empty key, and deleteFilesExcept then returns without
        // deleting.
        String[] split = voFileName.split("\\.");
        String clearKey = split[0];

        deleteFilesExcept(path, clearKey);
    }

    public static void deleteFilesExcept(String path, String key) {
        if (StringUtils.isEmpty(key)) return;
        File file = new File(path);
        if (file.isDirectory() && file.canWrite()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                String child;
                for (File f : files) {
                    child = f.getAbsolutePath();
                    // The key is matched as a substring of the absolute path, not only the file
                    // name. Any child whose path contains it, including the kept file itself,
                    // survives. If the key appears in the parent folder's path, nothing is
                    // deleted.
                    if (!child.contains(key)) {
                        FileUtils.deleteFile(child);
                    }
                }
            }
        }
    }

    public static int getExternalCacheSize(Context context) {
        return cacheSizeMb(context.getExternalCacheDir());
    }

    public static int getInternalCacheSize(Context context) {
        return cacheSizeMb(context.getCacheDir());
    }

    private static int cacheSizeMb(File f) {
        // The StorageUtils.getSize result is divided by 1024 and cast to int; a null cache
        // directory yields 0.
        return f == null ? 0 : (int) (StorageUtils.getSize(f.getAbsolutePath()) / 1024L);
    }

    public static boolean canWriteExternal(Context context) {
        return FileUtils.canWrite(context.getExternalCacheDir());
    }

    public static boolean canWriteInternal(Context context) {
        return FileUtils.canWrite(context.getCacheDir());
    }
}
