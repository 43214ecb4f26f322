/*
 * Starts or binds the service whose class name comes from the "boss_service" meta-data, falling
 * back to a built-in default name. Both entry points resolve the class through
 * getDaemonServiceClass, then print and swallow any exception, so callers get no failure signal.
 */
package com.lordara.base.utils;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.annotation.NonNull;

public class DaemonServiceStarter {

    public static void startDaemonService(@NonNull Context context) {
        try {
            context.startService(new Intent(context, getDaemonServiceClass(context)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void bindDaemonService(@NonNull Context context, @NonNull ServiceConnection conn, int flags) {
        try {
            Intent intent = new Intent(context, getDaemonServiceClass(context));
            // Starting before binding keeps the service running after the connection is unbound.
            context.startService(intent);
            context.bindService(intent, conn, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Class getDaemonServiceClass(@NonNull Context context) throws ClassNotFoundException {
        return Class.forName(MetaDataUtils.getMetaDataString(context.getApplicationContext(), "boss_service", "com.lordara.base.daemon_service.BossService"));
    }
}
