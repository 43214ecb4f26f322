/*
 * Keeps one app-wide identifier: a random UUID with its dashes removed (32 hex characters), cached
 * in a static field and saved both to "uuid.txt" in the app files directory and under key "id" in
 * the "app" preferences. getUuid reads the file first, then the preferences (copying a found value
 * back to the file), and only generates a new value when both are empty. Both public methods are
 * synchronized on the class, so concurrent first calls in one process create a single identifier.
 */
package com.lordara.base.app;

import android.content.Context;
import android.text.TextUtils;

import com.lordara.base.utils.AppUtils;
import com.lordara.base.utils.FileUtils;
import com.lordara.base.utils.sp.SpHelper;

import java.io.File;
import java.util.UUID;

/**
 * UUID存储相关类
 */

public class UuidStore {
    /**
     * Empty until the first getUuid or setUuid call in this process.
     */
    private static volatile String uuid;

    public static synchronized String getUuid(Context context) {
        if (TextUtils.isEmpty(uuid)) {
            uuid = loadUuid(context);
            if (TextUtils.isEmpty(uuid)) {
                setUuid(context, UUID.randomUUID().toString().replace("-", ""));
                // After saving, the value is read back from storage rather than taken from the
                // generated string.
                uuid = loadUuid(context);
            }
        }
        return uuid;
    }

    public static synchronized boolean setUuid(Context context, String uuid) {
        UuidStore.uuid = uuid;
        // The result reflects only the file write, not the preference write.
        return saveUuid(context, uuid);
    }

    private static boolean saveUuid(Context context, String uuid) {
        //保存在sp
        getSpStore(context).putString("id", uuid);
        //保存文件系统
        return FileUtils.writeFile("uuid.txt", uuid, context);
    }

    private static String loadUuid(Context context) {
        String uuid = null;
        //文件系统获得
        if (FileUtils.isFileExists(context.getFilesDir() + File.separator + "uuid.txt")) {
            uuid = FileUtils.readFile("uuid.txt", context);
        }
        if (TextUtils.isEmpty(uuid)) {
            //sp获得
            uuid = getSpStore(context).getString("id");
            //保存到文件系统
            if (!TextUtils.isEmpty(uuid)) {
                FileUtils.writeFile("uuid.txt", uuid, context);
            }
        }
        return uuid;
    }

    private static SpHelper getSpStore(Context context) {
        // Opened with Context.MODE_MULTI_PROCESS, so the "app" store is shared across the app's
        // processes.
        return AppUtils.getSharedLoader(context).getSpHelper(context, "app", Context.MODE_MULTI_PROCESS, false);
    }
}
