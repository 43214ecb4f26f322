/*
 * Ties a CheckTokenManager to the service lifetime. It is created and started in onCreate and
 * stopped in onDestroy, and the service cannot be bound.
 */
package com.gartera.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.gartera.manager.CheckTokenManager;

public class CheckTokenService extends Service {

    private CheckTokenManager tokenChecker;

    @Override
    public void onCreate() {
        super.onCreate();
        tokenChecker = new CheckTokenManager(this);
        tokenChecker.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check keeps onDestroy from failing if the manager was never assigned.
        if (tokenChecker != null) {
            tokenChecker.stop();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
