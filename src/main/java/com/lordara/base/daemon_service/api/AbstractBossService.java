/*
 * Base for the foreground service that keeps DaemonService running. onCreate goes to the
 * foreground, starts the daemon and notifies listeners, and each onStartCommand binds to the
 * daemon and forwards the call to the listeners. When the daemon connection drops, BossConnection
 * starts and rebinds the daemon after a delay. onBind exposes a BossBinder that only logs incoming
 * messages. Subclasses supply the name used in logs, optional listeners and the action taken on
 * destroy.
 */
package com.lordara.base.daemon_service.api;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lordara.base.app.BaseApplicationLike;
import com.lordara.base.daemon_service.DaemonService;
import com.lordara.base.daemon_service.ProgressConnection.ProgressConnectionStub;
import com.lordara.base.debug.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 守护线程管家(负责产生守护线程 以及被杀死后重新拉起守护线程)
 */
public abstract class AbstractBossService extends Service {

    /**
     * One connection object is reused for every bind. bindDaemonService creates it if init has
     * not.
     */
    private ServiceConnection connection;
    private BossBinder binder;
    /**
     * Never null after init, since a null from createListeners is swapped for an empty list.
     */
    private List<ServiceLifecycleListener> listeners;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(getTag(), getTag() + "[" + this + "]");
        startForegroundNotice();
        init();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(getTag(), getTag() + "[" + this + "]被启动(onStartCommand)");
        bindDaemonService();
        notifyStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed. The next
        // onStartCommand then rebinds the daemon, and the listeners may receive a null intent on
        // that restart.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.warn(getTag(), "销毁" + getTag() + "[" + this + "]");
        notifyDestroy();

        // Cleared only after notifyDestroy, so every listener has received destroy first.
        listeners.clear();
        onRelease(getApplicationContext());
    }

    private class BossBinder extends ProgressConnectionStub {

        @Override
        public void onMessage(final String message) {
            Logger.debug(getTag(), "PBinder getMessage: " + message);
        }
    }

    private class BossConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.debug(getTag(), getServiceName() + " 绑定成功");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.debug(getTag(), getServiceName() + " 被杀死");
            // After a delay of 1000, the daemon is started before it is bound, so it runs as a
            // started service and not only while this binding lasts.
            BaseApplicationLike.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startDaemonService();
                    bindDaemonService();
                }
            }, 1000);
        }
    }

    /**
     * Runs from onCreate after startForegroundNotice. The daemon is started here, but it is first
     * bound from onStartCommand.
     */
    protected void init() {
        connection = new BossConnection();
        binder = new BossBinder();
        startDaemonService();
        // Listeners are built from the base context, while their callbacks later receive the
        // application context.
        listeners = createListeners(getBaseContext());
        listeners = listeners == null ? new ArrayList<ServiceLifecycleListener>(1) : listeners;
        notifyCreate();

    }

    /**
     * Goes foreground with notification id 1 and a bare Notification that carries the ongoing,
     * no-clear and foreground-service flags.
     */
    protected void startForegroundNotice() {
        Notification notification = new Notification();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(1, notification);
    }

    private void startDaemonService() {
        Logger.debug(getTag(), "启动" + getServiceName());
        startService(new Intent(this, DaemonService.class));
    }

    private void bindDaemonService() {
        if (connection == null) {
            connection = new BossConnection();
        }
        Logger.debug(getTag(), "开始绑定" + getServiceName());
        // BIND_IMPORTANT asks the system to raise the daemon's priority to match this client's for
        // as long as the binding lasts.
        bindService(new Intent(this, DaemonService.class), connection, BIND_IMPORTANT);
    }

    private void notifyCreate() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).create(getApplicationContext());
        }
    }

    private void notifyStartCommand(Intent intent, int flags, int startId) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).startCommand(intent, flags, startId);
        }
    }

    private void notifyDestroy() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).destroy();
        }
    }

    /**
     * The simple name of the concrete subclass, such as BossService, used as the log tag.
     */
    protected String getTag() {
        return getClass().getSimpleName();
    }

    /**
     * 服务销毁时回调
     *
     * @param applicationContext 应用环境
     */
    public abstract void onRelease(@NonNull Context applicationContext);

    /**
     * 获取守护Service的名字
     */
    public abstract String getServiceName();

    /**
     * 创建生命周期监听, 可返回null
     */
    @Nullable
    public abstract List<ServiceLifecycleListener> createListeners(@NonNull Context context);
}
