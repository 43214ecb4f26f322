/*
 * Process-wide holder of the application context, which also performs the SDK start-up sequence in
 * init2. That sequence covers screen scaling for a 1920×1080 design, the time-sync and token-check
 * services, the config singletons, logging, device info, and finally the networking base seeded
 * with ServerConfig's host. The accessors read the stored context and fall back to null or an
 * empty string until init2 has run.
 */
package com.gartera.sdk.init;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.gartera.config.AdConfig;
import com.gartera.config.AppConfig;
import com.gartera.config.AuthConfig;
import com.gartera.config.PlayConfig;
import com.gartera.config.ServerConfig;
import com.gartera.config.SystemConfig;
import com.gartera.service.CheckTokenService;
import com.gartera.service.TimeSyncService;
import com.gartera.util2.DeviceInfo;
import com.gartera.util2.PpCoreManager;
import com.gartera.util2.GarteraLogger;
import com.zalnotix.base.generalness.Generalness;
import com.zalnotix.tvlayout.ScreenAdapter;
import com.zalnotix.ui.tvlayout.ScreenMetrics;

public class SdkManager {

    private static SdkManager instance;

    private Context mContext;

    private SdkManager() {

    }

    /**
     * The instance is created on the first call and kept for the life of the process.
     */
    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public void init2(@NonNull Context context) {
        // Keeps the application context rather than the passed one, so the singleton does not hold
        // on to an activity.
        this.mContext = context.getApplicationContext();

        //初始化ScreenMetrics
        ScreenMetrics.init(context, 1920, 1080);
        // Screen scaling is set up first, since views in this SDK read ScreenAdapter's scale
        // values when they are built.
        ScreenAdapter.init(context, 1920, 1080);
        SystemConfig.getInstance().setOpenLock(false);
        PpCoreManager.initPpCore(context);
        //请求服务器时间
        context.startService(new Intent(context, TimeSyncService.class));

        //检查授权是否过期
        context.startService(new Intent(context, CheckTokenService.class));

        //初始化config对象
        AdConfig.getInstance().init(context);
        SystemConfig.getInstance().init(context);
        AuthConfig.getInstance().init(context);
        ServerConfig.getInstance().init(context);
        AppConfig.getInstance().init(context);
        PlayConfig.getInstance().init(context);
        GarteraLogger.init(context);
        DeviceInfo.getInstance().init(context);
        // Runs after ServerConfig.init, because the host passed here comes from ServerConfig.
        Generalness.getInstance().init4(context, ServerConfig.getInstance().initHost("sdkManager"), null, null);
    }

    public Context getAppContext() {
        return mContext;
    }

    public Resources getResources() {
        // Returns null before init2.
        return mContext == null ? null : mContext.getResources();
    }

    public String getString2(int resId) {
        // Returns an empty string before init2.
        return mContext == null ? "" : mContext.getResources().getString(resId);
    }

}
