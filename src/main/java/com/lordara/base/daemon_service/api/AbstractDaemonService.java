/*
 * Base for the daemon side of the pair, which keeps trying to bind the main service until a
 * connection is up and starts trying again after each disconnect. A Handler message loop drives
 * this. A check (102) made while unbound queues a want-bind (100) and another check one second
 * later. A want-bind schedules the real bind (101) 50 ms later unless one is already pending.
 * DaemonConnection tracks the bound flag and logs how long a rebind took.
 */
package com.lordara.base.daemon_service.api;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lordara.base.daemon_service.ProgressConnection.ProgressConnectionStub;
import com.lordara.base.debug.logger.Logger;

/**
 * Description : 守护线程(负责守护线程 以及重新拉起主线程)
 */
public abstract class AbstractDaemonService extends Service {

    private DaemonBinder binder;
    private ServiceConnection mainConnection;
    private Handler handler;
    /**
     * -1 means no disconnect has happened yet, which lets the connect log tell a first bind from a
     * rebind.
     */
    private long lastDisconnectTime = -1;
    /**
     * True from the moment a bind is scheduled until it runs, so further want-bind messages during
     * the 50 ms wait are dropped.
     */
    private boolean binding;
    private boolean bound;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return getBinder(intent);
    }

    protected String getTag() {
        return getClass().getSimpleName();
    }

    @Nullable
    public DaemonBinder getBinder(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new DaemonBinder();
        handler = new Handler(new DaemonMessageCallback());
        mainConnection = new DaemonConnection();
        scheduleCheck();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command queues another check. Extra checks while unbound start extra retry
        // chains, which onServiceConnected cancels together.
        scheduleCheck();
        return START_STICKY;
    }

    // 102: check bind state and retry
    private void scheduleCheck() {
        handler.sendEmptyMessage(102);
    }

    public abstract void bindMainService(@NonNull Context context, @NonNull ServiceConnection connection, int flags);

    private class DaemonConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bound = true;
            // Removes every pending check, which stops all retry chains at once.
            handler.removeMessages(102);
            if (lastDisconnectTime == -1) {
                Logger.info(getTag(), "主服务 首次绑定成功");
            } else {
                // elapsedRealtime keeps counting through deep sleep and ignores wall-clock
                // changes, so the reported gap stays correct.
                Logger.info(getTag(), "主服务 重新绑定成功, 耗时[" + (SystemClock.elapsedRealtime() - lastDisconnectTime) + "ms]");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
            lastDisconnectTime = SystemClock.elapsedRealtime();
            Logger.error(getTag(), "主服务 被杀死");
            scheduleCheck();
        }
    }

    private class DaemonBinder extends ProgressConnectionStub {

        @Override
        public void onMessage(final String message) {
            Logger.debug(getTag(), "PBinder getMessage: " + message);
        }
    }

    private class DaemonMessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 101: // MSG_BIND
                    Logger.debug(getTag(), "[MSG_BIND] 尝试启动和绑定主服务");
                    bindMainService(getApplicationContext(), mainConnection, BIND_IMPORTANT);
                    // Cleared right after the bind call, so a bind that never connects is retried
                    // by the next check. For example, if the service is unbound at 0 ms, the check
                    // queues a want-bind and a check at 1000 ms. The want-bind queues the bind at
                    // 50 ms, and if no connection arrives, the 1000 ms check repeats the cycle.
                    binding = false;
                    break;
                case 102: // MSG_CHECK_AND_TRY
                    Logger.verbose(getTag(), "[MSG_CHECK_AND_TRY] 检查绑定状态 " + (bound ? "[已绑定]" : "[未绑定]"));
                    if (!bound) {
                        handler.sendEmptyMessage(100);
                        handler.sendEmptyMessageDelayed(102, 1000);
                    }
                    break;
                case 100: // MSG_WANT_BIND
                    Logger.verbose(getTag(), "[MSG_WANT_BIND] 希望启动主服务");
                    if (!binding) {
                        binding = true;
                        handler.sendEmptyMessageDelayed(101, 50);
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, and for a plain
            // Handler that method does nothing.
            return false;
        }
    }
}
