/*
 * Keeps one process-wide manager that talks to VService through a Binder connection and routes
 * version checks, update installs and release requests to it. Requests made before the connection
 * exists are wrapped as Runnables and queued in pendingTasks. bindVService starts and binds the
 * service, and onServiceConnected runs the queued tasks once the binder arrives. init must be
 * called first: it stores the application context that the request methods need, reports an
 * upgrade once per newer version code, and registers a receiver whose broadcast triggers quit.
 * State shared across threads lives in volatile fields, and checkVersion, installUpdate and
 * startVService are synchronized on the manager.
 */
package com.lordara.base.version;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lordara.base.app.BaseApplicationLike;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.PackageUtils;
import com.lordara.base.utils.ProcessUtils;
import com.lordara.base.version.listener2.CheckCallback;
import com.lordara.base.version.listener2.MainThreadCheckListener;
import com.lordara.base.version.listener2.MainThreadVListener;
import com.lordara.base.version.listener2.VCallback;
import com.lordara.base.version.bean.AppVInfo;
import com.lordara.base.version.cache.CacheFiles;
import com.lordara.base.version.cache.VersionStore;
import com.lordara.base.version.listener.DefaultCheckResultListener;
import com.lordara.base.version.udp.VersionReporter;
import com.lordara.base.version.udp.event.UpdateSuccess;
import com.zalnotix.base.http.request.client.HttpRequestUtils;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * V服务的管理类
 */

public class VersionManager {

    private static final String TAG = "VManager";

    /**
     * Created lazily by getInstance; volatile so another thread never sees the reference before
     * construction completes under double-checked locking.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile VersionManager instance = null;
    /**
     * Work waiting for a binder, run in insertion order and then cleared in onServiceConnected.
     * Iteration walks a snapshot of the list, so a task added while the loop runs is not run in
     * that pass.
     */
    private volatile CopyOnWriteArrayList<Runnable> pendingTasks = new CopyOnWriteArrayList<>();
    /**
     * Application context set by init; release, checkVersion, installUpdate and startVService
     * return without doing anything while it is still null.
     */
    private volatile Context appContext;
    /**
     * Proxy for the bound service, assigned on connection and set back to null on disconnection or
     * after quit; request methods pair it with serviceBound before calling through it.
     */
    private volatile IVersionService remoteService;
    private volatile boolean serviceBound;
    private volatile boolean checking;

    private VersionManager() {
    }

    public static VersionManager getInstance() {
        // The first null test skips locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from creating two managers.
        if (instance == null) {
            synchronized (VersionManager.class) {
                if (instance == null) {
                    instance = new VersionManager();
                }
            }
        }
        return instance;
    }

    public VersionManager init(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an Activity
        // that passed itself in.
        appContext = context.getApplicationContext();
        // The upgrade check reads the stored and the installed version codes, so it runs on the IO
        // thread instead of the caller's.
        BaseApplicationLike.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                reportVersionUpgrade(appContext);
            }
        });

        // Every init call registers another receiver; its action is the same package-specific
        // string that sendKillBroadcast builds, so each registered receiver matches the kill
        // broadcast.
        KillReceiver killReceiver = new KillReceiver(appContext);
        appContext.registerReceiver(killReceiver, new IntentFilter(killReceiver.getKillAction()));
        return this;
    }

    public void killNonMainProcesses() {
        BaseApplicationLike.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                // Lowers this worker thread to background priority before the process-name lookup.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // The broadcast is sent only when the current process name differs from the
                // package name, which is the name of the app's default process; called from that
                // process, this method does nothing.
                if (!TextUtils.equals(BaseApplicationLike.getContext().getPackageName(),
                        ProcessUtils.getCurrentProcessName(BaseApplicationLike.getContext()))) {
                    sendKillBroadcast();
                }
            }
        });
    }

    public void sendKillBroadcast() {
        // The action must stay identical to KillReceiver.killAction; appending the package name
        // keeps receivers in other apps that use this code from matching it.
        Intent intent = new Intent("com.lordara.base.VSERVICE.ACTION_KILL_MYSELF_"
                + BaseApplicationLike.getContext().getPackageName());
        BaseApplicationLike.getContext().sendBroadcast(intent);
    }

    private void reportVersionUpgrade(Context context) {
        int formerVersion = VersionStore.getStoredVersionCode(context);
        int newVersion = PackageUtils.getCurrentVersionCode(context);
        // Example: stored 12 and installed 13 report UpdateSuccess with 12 and 13 and then store
        // 13, so the next start compares 13 with 13 and reports nothing; an equal or lower
        // installed code is neither reported nor stored.
        if (newVersion > formerVersion) {
            UpdateSuccess event = new UpdateSuccess();
            VersionReporter.getInstance().report(context, event, formerVersion, newVersion);
            VersionStore.saveVersionCode(context, newVersion);
        }
    }

    // region ========================= 绑定/管理 V服务行为 =========================

    private volatile ServiceConnection serviceConnection = new ServiceConnection() {
        // Wraps the raw binder in the IVersionService interface and marks the connection live. It
        // then drains the queue on the thread that delivers this callback, so queued check tasks
        // run there rather than through runOnSingleThread as they do when already bound.
        @Override
        public void onServiceConnected(ComponentName name, IBinder remoteSvr) {
            Logger.debug(TAG, "VService connected.");
            remoteService = IVersionService.Stub.asInterface(remoteSvr);
            serviceBound = true;

            for (Runnable pendingTask : pendingTasks) {
                pendingTask.run();
            }
            pendingTasks.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After this, each request sees no binder, queues itself and calls bindVService again.
            Logger.debug(TAG, "VService disconnected.");
            remoteService = null;
            serviceBound = false;
        }
    };

    /**
     * Starts the service before binding so it keeps running after unbindService; the isV extra is
     * false here and true in startVService. Returns bindService's result, or false when either
     * call throws; no caller in this class reads the return value.
     */
    private boolean bindVService() {
        try {
            Logger.debug(TAG, "try bind vservice");
            Intent intent = new Intent(appContext, VService.class);
            intent.putExtra("isV", false);
            appContext.startService(intent);
            return appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void unbindVService() {
        // Guarded by serviceBound so a connection that is not bound is never unbound;
        // remoteService is left as it is.
        if (serviceBound && null != appContext) {
            appContext.unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    public void quit() {
        // release runs first, so when a binder is held, cancelUpdate and unbinding happen before
        // killProcess; when none is held, release only queues its task, and the kill below is
        // skipped because remoteService is null.
        release();
        if (remoteService != null) {
            try {
                remoteService.killProcess();
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                // Cleared whether or not killProcess threw.
                remoteService = null;
            }
        }
    }

    public void release() {
        if (null == appContext) return;

        Runnable task = createReleaseRunnable();
        // With a live binder the cancel runs synchronously on the caller's thread; otherwise it
        // waits for the next connection.
        if (null != remoteService && serviceBound) {
            task.run();
        } else {
            pendingTasks.add(task);
            bindVService();
        }
    }

    // endregion

    /**
     * 检测当前的app是否存在更新
     */
    public void checkVersionForActivity(@NonNull Activity activity) {
        // DefaultCheckResultListener receives the results for this activity.
        checkVersion(new DefaultCheckResultListener(activity));
    }

    public synchronized void checkVersion(CheckCallback callback) {
        if (null == appContext) return;

        Runnable task = createCheckRunnable(callback);
        // When already bound, the check is handed to BaseApplicationLike.runOnSingleThread instead
        // of running on the caller's thread.
        if (null != remoteService && serviceBound) {
            BaseApplicationLike.runOnSingleThread(task);
        } else {
            pendingTasks.add(task);
            bindVService();
        }
    }

    public boolean isChecking() {
        return checking;
    }

    @NonNull
    private Runnable createCheckRunnable(CheckCallback callback) {
        return new Runnable() {
            @Override
            public void run() {
                // Any exception from the remote call queues one more attempt and rebinds; that
                // retry only logs its own failure and never queues again.
                try {
                    checkNow();
                } catch (Exception e) {
                    pendingTasks.add(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                checkNow();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    bindVService();
                }
            }

            private void checkNow() throws RemoteException {
                // MainThreadCheckListener is passed as the Binder callback, so results come back
                // through its handler rather than on the thread that delivers them.
                remoteService.checkUpdate(new MainThreadCheckListener(appContext, callback), false);
            }
        };
    }

    @NonNull
    private Runnable createReleaseRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // unbindVService is reached only when cancelUpdate returns without a
                    // RemoteException.
                    remoteService.cancelUpdate();
                    unbindVService();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public synchronized void installUpdate(final VCallback callback, final AppVInfo info) {
        if (null == appContext) return;
        if (null == info) return;

        // A cached APK found for info bypasses the service entirely: the callback gets onPrepare
        // and then onFileReady with the file's absolute path, and no download starts.
        File file = CacheFiles.findApkByMd5(appContext, info);
        if (null != file) {
            // With a cached file and a null callback, the method just returns.
            if (null != callback) {
                final String path = file.getAbsolutePath();
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        callback.onPrepare();
                        callback.onFileReady(path);
                    }
                };
                // Runs inline when already on the main thread, so both callbacks arrive before
                // installUpdate returns; otherwise they are posted to the UI thread.
                if (HttpRequestUtils.isMainThread()) {
                    task.run();
                } else {
                    BaseApplicationLike.runOnUiThread(task);
                }
            }
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // Download events reach the callback through MainThreadVListener on the main
                    // looper.
                    remoteService.startUpdate(
                            new MainThreadVListener(appContext, callback), info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
        // When bound, startUpdate is called on the caller's thread; when unbound, it is deferred
        // to the connection callback.
        if (null != remoteService && serviceBound) {
            task.run();
        } else {
            pendingTasks.add(task);
            bindVService();
        }
    }

    /**
     * Only starts the service, with isV true, without binding, so remoteService and the queue are
     * left untouched.
     */
    public synchronized void startVService() {
        if (null == appContext) return;
        try {
            Intent intent = new Intent(appContext, VService.class);
            intent.putExtra("isV", true);
            appContext.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Declared as an inner class rather than a static one, so onReceive can call this manager's
     * quit.
     */
    class KillReceiver extends BroadcastReceiver {

        public String killAction;

        public KillReceiver(Context context) {
            killAction = "com.lordara.base.VSERVICE.ACTION_KILL_MYSELF_" + context.getPackageName();
        }

        public String getKillAction() {
            return killAction;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info(TAG, "VManagerBR action : " + action);
            // TextUtils.equals tolerates a null action, which simply does not match.
            if (TextUtils.equals(action, killAction)) {
                quit();
            }
        }
    }

}
