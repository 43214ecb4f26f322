/*
 * Routes download operations either to the in-process downloader singleton or, in bind mode, to a
 * remote IP2PService reached through an Android bound service. The isBind flag chooses the path
 * and should be set through setIsBindService before init, because init only binds when it is true.
 * Binding fills mService later through the ServiceConnection callback. Calls made before that
 * either log a warning and return a default, or, for several setters, start a background task that
 * waits for mService to appear. mBound records that a bind was requested and is cleared by a
 * disconnect or by unbindService.
 */
package com.zalnotix.p2p.holder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.AppUtils;
import com.lordara.base.utils.MainThreadScheduler;
import com.lordara.base.utils.PackageUtils;
import com.zalnotix.p2p.IHasTasksListener;
import com.zalnotix.p2p.IP2PListener;
import com.zalnotix.p2p.IP2PService;
import com.zalnotix.p2p.P2PDownloader;
import com.zalnotix.p2p.P2PParams;
import com.zalnotix.p2p.P2PTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务的类
 * 封装了bindService的操作、业务方法的调用
 */
public enum P2PServiceHolder {
    /**
     * The single enum constant gives one process-wide holder, so its fields are shared by every
     * caller and by the background tasks that the setters start.
     */
    INSTANCE;
    /**
     * Remote proxy. It is null until onServiceConnected runs and again after a disconnect or
     * unbind, and background tasks poll it to detect the connection.
     */
    private IP2PService mService;
    private static final String TAG = P2PServiceHolder.class.getSimpleName();

    private static final String P2P_SDK_SERVICE_ACTION = "com.zalnotix.p2p.IP2PService";
    public static final String P2P_APK_PKG = "com.zalnotix.p2p.service";
    private static final String P2P_SDK_SERVICE = "com.zalnotix.p2p.service.P2PService";
    /**
     * Only an installed external package whose versionCode equals exactly this value is bound; any
     * other version, higher or lower, falls back to the in-app service component.
     */
    private static final int P2P_APK_PKG_VERSION = 10300;

    /**
     * True selects remote mode and false selects in-process mode; it defaults to false, so init
     * uses the local downloader unless setIsBindService(true) ran first.
     */
    private boolean isBind = false;
    /**
     * Set as soon as a bind is requested, before the connection arrives, so it can be true while
     * mService is still null.
     */
    private boolean mBound = false;
    /**
     * One-shot guard: the first setIsDeleteFailFile call made while disconnected clears it and
     * starts the waiting task, and later disconnected calls return early; nothing here sets it
     * back to true.
     */
    private boolean mDelete = true;
    /**
     * Same one-shot guard as mDelete, used by setUDPPostfixHost.
     */
    private boolean mPostfix = true;
    /**
     * Stored by bindService and used later by unbindService and initTimer to reach the same
     * Context.
     */
    private Context context;

    //内部绑定服务
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // asInterface wraps the binder in a proxy, or returns the local object when the
            // service runs in the same process.
            mService = IP2PService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing both flags lets a later init call pass the checks in bindService and bind
            // again.
            mBound = false;
            mService = null;
        }
    };

    /**
     * In bind mode it only binds when no proxy exists yet. Exceptions are logged and swallowed, so
     * the caller gets no failure signal.
     */
    public void init(Context context) {
        try {
            if (isBind) {
                if (mService == null) {
                    bindService(context);
                }
            } else {
                Logger.debug(TAG, "no need bindService.");
                P2PDownloader.INSTANCE.init(context);
            }
        } catch (Exception e) {
            Logger.debug(TAG, "init Exception: " + e.toString());
        }
    }

    public void setDebug(boolean isDebug) {
        if (isBind) {
            if (mService == null) {
                // With no connection yet, a background task re-checks mService in a loop with no
                // pause until it becomes non-null, then forwards the flag once.
                AppUtils.ioExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean isLoop = true;
                        while (isLoop) {
                            if (mService != null) {
                                isLoop = false;
                                try {
                                    mService.setDebug(isDebug);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            } else {
                try {
                    mService.setDebug(isDebug);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            P2PDownloader.INSTANCE.setDebug(isDebug);
        }
    }

    /**
     * In bind mode this reports the requested-bind flag rather than a live connection; isBind() is
     * the method that reflects whether mService is set.
     */
    public boolean isInit() {//判断服务是否被连接
        if (isBind) {
            return mBound;
        } else {
            return P2PDownloader.INSTANCE.isInit();
        }
    }

    /**
     * 私有方法，连接服务
     */
    private void bindService(Context context) {
        // Returns early only when a bind was requested and the proxy is already connected. A
        // second call made before the connection arrives therefore issues another bindService.
        if (!mBound || mService == null) {
        } else {
            return;
        }
        mBound = true;
        if (mService == null) {
            Logger.debug(TAG, "bindService");
            Intent intent = new Intent(P2P_SDK_SERVICE_ACTION);
            // Example: the external package is installed with versionCode 10300, so its component
            // is targeted; if it reports 10400 or is missing, the in-app component is used
            // instead.
            if (PackageUtils.isPackageExists(context, P2P_APK_PKG)
                    && getP2PApkVersionCode(context) == P2P_APK_PKG_VERSION) {
                intent.setComponent(new ComponentName(P2P_APK_PKG, P2P_SDK_SERVICE));
            } else {//应用内自己启动服务
                // This ComponentName pairs the caller's own package with the same service class
                // name.
                intent.setComponent(new ComponentName(context, P2P_SDK_SERVICE));
            }
            // BIND_AUTO_CREATE starts the service if it is not running. The boolean result is
            // ignored, and the proxy only arrives later through the connection callback.
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            this.context = context;
        }
    }

    /**
     * public方法，执行下载任务
     * 接受P2PTask对象，监听在执行IP2PListener
     */
    public boolean execute(P2PTask task, IP2PListener listener) {
        // task.getParams() is called before the try block, so a null task throws out of execute
        // instead of returning false.
        Logger.debug(TAG, "Execute task params: " + task.getParams().toString());
        try {
            if (!isBind) {
                return P2PDownloader.INSTANCE.executeTask(task, listener);
            } else {
                // With bind mode on but no connection, the listener is told of the failure
                // synchronously and false is returned.
                if (mService == null) {
                    Logger.warn(TAG, "execute task " + task.getParams().fileId + " fail, invoke P2PManager.init() first.");
                    if (listener != null) {
                        try {
                            listener.onFail("execute task " + task.getParams().fileId + " fail, invoke P2PManager.init() first.");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                } else {
                    Logger.debug(TAG, "execute");
                    try {
                        return mService.executeTask(task, listener);
                    } catch (RemoteException e) {
                        // A remote failure is reported to the listener with the exception text,
                        // and false is returned.
                        try {
                            listener.onFail(e.toString());
                            return false;
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, "execute Exception: " + e.toString());
        }
        return false;
    }

    /**
     * public方法，分享下载任务
     * 接受P2PTask对象
     */
    public void share(P2PTask task) {
        try {
            if (!isBind) {
                P2PDownloader.INSTANCE.executeShare(task);
            } else {
                if (mService == null) {
                    Logger.warn(TAG, "share task " + task.getParams().fileId + " fail, invoke P2PManager.init() first.");
                } else {
                    Logger.debug(TAG, "share");
                    try {
                        mService.executeShare(task);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, "share Exception: " + e.toString());
        }
    }

    /**
     * public方法，取消下载任务
     * 接受指定要取消的P2PTask对象
     */
    public boolean cancel(P2PTask task) {
        try {
            if (!isBind) {
                return P2PDownloader.INSTANCE.cancel(task);
            } else {
                if (mService == null) {
                    Logger.warn(TAG, "cancel task " + task.getParams().fileId + " fail, invoke P2PManager.init() first.");
                    return false;
                } else {
                    Logger.debug(TAG, "cancel");
                    try {
                        return mService.cancel(task);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, "cancel Exception: " + e.toString());
        }
        return false;
    }

    public void cancelAll() {
        try {
            if (!isBind) {
                P2PDownloader.INSTANCE.cancelAll();
            } else {
                if (mService == null) {
                    Logger.warn(TAG, "cancel task fail, invoke P2PManager.init() first.");
                } else {
                    Logger.debug(TAG, "cancelAll");
                    try {
                        mService.cancelAll();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, "cancelAll Exception: " + e.toString());
        }
    }

    /**
     * Unlike the other operations, this one has no outer try, so runtime exceptions reach the
     * caller.
     */
    public void setHasTasksListener(IHasTasksListener listener) {
        if (!isBind) {
            P2PDownloader.INSTANCE.setHasTasksListener(listener);
        } else {
            if (mService == null) {
                Logger.warn(TAG, "setHasTasksListener fail, invoke P2PManager.init() first.");
            } else {
                Logger.debug(TAG, "setHasTasksListener");
                try {
                    mService.setHasTasksListener(listener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns a new empty list when disconnected or when the remote call fails, so callers never
     * receive null from those paths.
     */
    public List<String> getTasksFileId() {
        if (!isBind) {
            return P2PDownloader.INSTANCE.getTasksFileId();
        } else {
            if (mService == null) {
                Logger.warn(TAG, "getTasksFileId fail, invoke P2PManager.init() first.");
                return new ArrayList<>();
            } else {
                Logger.debug(TAG, "getTasksFileId");
                try {
                    return mService.getTasksFileId();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * 0 stands for unavailable when disconnected or when the remote call fails.
     */
    public int getVersion() {
        if (!isBind) {
            return P2PDownloader.INSTANCE.getP2PVersion();
        } else {
            if (mService == null) {
                Logger.warn(TAG, "getVersion fail, invoke P2PManager.init() first.");
                return 0;
            } else {
                Logger.debug(TAG, "getVersion");
                try {
                    return mService.getVersion();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * mBound is cleared first. If the connection never arrived, it returns without calling
     * context.unbindService.
     */
    public void unbindService() {
        if (!mBound) return;
        mBound = false;
        if (mService == null) {
            return;
        }
        try {
            Logger.debug(TAG, "unbindService");
            context.unbindService(connection);
            mService = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always true in in-process mode; in bind mode true only once the proxy is connected.
     */
    public boolean isBind() {
        return !isBind || mService != null;
    }

    /**
     * Returns false when bind mode has no connection yet.
     */
    public boolean checkParams(P2PParams p2PParams) {
        if (!isBind) {
            return P2PDownloader.INSTANCE.checkParams(p2PParams);
        } else {
            if (mService == null) {
                Logger.warn(TAG, "verifyParams fail, invoke P2PManager.init() first.");
                return false;
            } else {
                try {
                    return mService.checkParams(p2PParams);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * public方法，回收服务
     */
    public void recycle() {
        // In bind mode it recycles the remote service and then unbinds. When disconnected it only
        // logs a warning.
        try {
            if (!isBind) {
                P2PDownloader.INSTANCE.recycle();
            } else {
                if (mService == null) {
                    Logger.warn(TAG, "setHasTasksListener fail, invoke P2PManager.init() first.");
                } else {
                    Logger.debug(TAG, "recycle");
                    try {
                        mService.recycle();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    unbindService();
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, "recycle Exception: " + e.toString());
        }
    }

    /**
     * Returns 0 when the package is missing or the lookup throws. Because 0 never equals
     * P2P_APK_PKG_VERSION, such a failure selects the in-app service.
     */
    private int getP2PApkVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(P2P_APK_PKG, 0).versionCode;
        } catch (Exception e) {

        }
        Logger.debug(TAG, "P2PApkVersionCode: " + versionCode);
        return versionCode;
    }

    /**
     * On each activation it calls init while mService is null. Once connected, it removes itself
     * from the scheduler.
     */
    private MainThreadScheduler.ActiveRunnable initTimer = new MainThreadScheduler.ActiveRunnable() {
        @Override
        protected void onActive() {
            if (mService == null) {
                init(context);
            } else {
                MainThreadScheduler.getInstance().removeTask(initTimer);
            }
        }
    };

    /**
     * Schedules initTimer 3000 ms later, only when a Context was stored by an earlier bind and no
     * proxy is connected yet.
     */
    private void initByMyself() {
        if (context != null) {
            if (mService == null) {
                MainThreadScheduler.getInstance().postTask(initTimer, 3 * 1000);
            }
        }
    }

    /**
     * Only changes routing for later calls; it does not bind or unbind by itself.
     */
    public void setIsBindService(boolean isBind) {
        this.isBind = isBind;
    }

    public void setIsDeleteFailFile(boolean isDeleteFailFile) {

        if (!isBind) {
            P2PDownloader.INSTANCE.setIsDeleteFailFile(isDeleteFailFile);
        } else if (mService == null) {
            if (!mDelete) return;
            mDelete = false;
            // The waiting task sleeps 1 s per pass for at most 10 passes. Example: if the
            // connection arrives at 3.5 s, the loop exits after the fourth sleep and the value is
            // forwarded. If nothing connects within about 10 s, the value is dropped. An
            // interrupted sleep skips the increment, so that pass does not count.
            AppUtils.ioExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean isLoop = true;
                    int number = 0;
                    while (isLoop && mService == null) {
                        try {
                            Thread.sleep(1000);
                            number++;
                            if (number == 10) {
                                isLoop = false;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (mService != null) {
                        try {
                            mService.setIsDeleteFailFile(isDeleteFailFile);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            try {
                mService.setIsDeleteFailFile(isDeleteFailFile);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setUDPPostfixHost(String postfixHost) {
        if (!isBind) {
            P2PDownloader.INSTANCE.setUDPPostfixHost(postfixHost);
        } else if (mService == null) {
            if (!mPostfix) return;
            mPostfix = false;
            // Same 1 s by 10-pass wait as in setIsDeleteFailFile, with the postfix host forwarded
            // only if a connection appears.
            AppUtils.ioExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean isLoop = true;
                    int number = 0;
                    while (isLoop && mService == null) {
                        try {
                            Thread.sleep(1000);
                            number++;
                            if (number == 10) {
                                isLoop = false;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (mService != null) {
                        try {
                            mService.setUDPPostfixHost(postfixHost);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            try {
                mService.setUDPPostfixHost(postfixHost);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setUDPTracker(boolean isUseUDP) {
        if (!isBind) {
            P2PDownloader.INSTANCE.setUDPTracker(isUseUDP);
        } else if (mService == null) {
            // This method has no one-shot guard, so each call made while disconnected starts its
            // own waiting task, and the tasks forward their values in the order they wake.
            AppUtils.ioExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean isLoop = true;
                    int number = 0;
                    while (isLoop && mService == null) {
                        try {
                            Thread.sleep(1000);
                            number++;
                            if (number == 10) {
                                isLoop = false;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (mService != null) {
                        try {
                            mService.setUDPTracker(isUseUDP);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            try {
                mService.setUDPTracker(isUseUDP);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void isShare(boolean isShare) {
        if (!isBind) {
            P2PDownloader.INSTANCE.isShare(isShare);
        } else if (mService == null) {
            // Same unguarded wait-then-forward pattern as setUDPTracker.
            AppUtils.ioExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean isLoop = true;
                    int number = 0;
                    while (isLoop && mService == null) {
                        try {
                            Thread.sleep(1000);
                            number++;
                            if (number == 10) {
                                isLoop = false;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (mService != null) {
                        try {
                            mService.isShare(isShare);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            try {
                mService.isShare(isShare);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In bind mode without a connection, the value is ignored: there is no warning and no waiting
     * task.
     */
    public void isCopyLib(boolean isCopy) {
        if (!isBind) {
            P2PDownloader.INSTANCE.isCopyLib(isCopy);
        } else if (mService != null) {
            try {
                mService.isCopyLib(isCopy);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
