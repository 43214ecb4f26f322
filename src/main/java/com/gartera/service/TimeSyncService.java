/*
 * Ties time syncing to the service lifetime. onCreate triggers the TimeSyncManager singleton and
 * onDestroy stops it, with no state kept here and no binding.
 */
package com.gartera.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.gartera.manager.TimeSyncManager;

public class TimeSyncService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("CheckTokenService", "onCreate");
        TimeSyncManager.getInstance().triggerSync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("CheckTokenService", "onDestroy");
        TimeSyncManager.getInstance().stopSync();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
