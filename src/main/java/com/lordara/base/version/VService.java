/*
 * Android service that exposes one VServiceBinder to bound clients and starts an automatic update
 * when it is launched with the boolean extra isV set to true.
 */
package com.lordara.base.version;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.lordara.base.debug.logger.Logger;

public class VService extends Service {

    private final IVersionService.Stub binder = new VServiceBinder(this);

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean autoUpdate = intent != null && intent.getBooleanExtra("isV", false);
        Logger.info("VManager", "onStartCommand isV : " + autoUpdate);
        if (autoUpdate) {
            triggerAutoUpdate();
        }
        // With START_NOT_STICKY, the service is not recreated just to redeliver this command if
        // the system kills the process.
        return START_NOT_STICKY;
    }

    private void triggerAutoUpdate() {
        try {
            binder.autoUpdate();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
