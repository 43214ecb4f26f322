/*
 * Concrete daemon service that routes the base class's repeated bind attempts through
 * DaemonServiceStarter, passing its own application context rather than the context argument.
 */
package com.lordara.base.daemon_service;

import android.content.Context;
import android.content.ServiceConnection;
import android.support.annotation.NonNull;

import com.lordara.base.daemon_service.api.AbstractDaemonService;
import com.lordara.base.utils.DaemonServiceStarter;

public class DaemonService extends AbstractDaemonService {

    @Override
    public void bindMainService(@NonNull Context context, @NonNull ServiceConnection connection, int flags) {
        DaemonServiceStarter.bindDaemonService(getApplicationContext(), connection, flags);
    }

}
