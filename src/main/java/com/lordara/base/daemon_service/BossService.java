/*
 * Concrete boss service that wires AbstractBossService to DaemonService. On destroy it passes the
 * application context to DaemonServiceStarter.startDaemonService, and DaemonService's simple name
 * appears in its log messages.
 */
package com.lordara.base.daemon_service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lordara.base.daemon_service.api.AbstractBossService;
import com.lordara.base.daemon_service.api.ServiceLifecycleListener;
import com.lordara.base.utils.DaemonServiceStarter;

import java.util.List;

public class BossService extends AbstractBossService {

    @Override
    public void onRelease(@NonNull Context context) {
        DaemonServiceStarter.startDaemonService(getApplicationContext());
    }

    @Override
    public String getServiceName() {
        return DaemonService.class.getSimpleName();
    }

    @Nullable
    @Override
    public List<ServiceLifecycleListener> createListeners(@NonNull Context context) {
        // Null is accepted here because init replaces it with an empty list.
        return null;
    }
}
