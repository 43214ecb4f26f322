/*
 * Callbacks that AbstractBossService forwards from its own onCreate, onStartCommand and onDestroy.
 */
package com.lordara.base.daemon_service.api;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * Description : Service生命周期监听
 */
public interface ServiceLifecycleListener {
    void destroy();

    void create(@NonNull Context context);

    void startCommand(Intent intent, int flags, int startId);
}
