package com.lordara.base.cleaner;

import com.lordara.base.app.BaseApplicationLike;
import com.lordara.base.utils.PackageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 注：该类的方法均在IO线程中异步执行，无法得知具体执行状态
 */
public class FileCleaner {

    private static int timeoutMillis = 60 * 1000;

    private static boolean enabled = true;

    private static final ExecutorService cacheExecutor = BaseApplicationLike.getCacheThreadPool();

    private static final List<String> pendingPaths = new ArrayList<>();

    public static void delete(final String path) {

        BaseApplicationLike.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                PackageUtils.installApk(BaseApplicationLike.getContext(), path);
            }
        });
    }
}
