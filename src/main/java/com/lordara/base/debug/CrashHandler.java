/*
 * Singleton uncaught-exception hook. Before passing the crash on to the default handler, it starts
 * a service through VersionManager, saves the shared-preference manager and runs an optional extra
 * task.
 */
package com.lordara.base.debug;

import com.lordara.base.app.BaseApplicationLike;
import com.lordara.base.version.VersionManager;

public enum CrashHandler implements Thread.UncaughtExceptionHandler {
    INSTANCE;
    private static final String TAG = "CrashHandler";
    /**
     * Optional, and a null value skips the extra step.
     */
    private CrashExtraTask mExtraTask;

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        VersionManager.getInstance().startVService();
        BaseApplicationLike.getSpMangager().save();
        if (mExtraTask != null) {
            mExtraTask.onCrash(thread, ex);
        }

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(thread, ex);
    }

    public void setExtraTask(CrashExtraTask extraTask) {
        mExtraTask = extraTask;
    }
}
