/*
 * Application entry point. It installs MultiDex when the base context is attached and initialises
 * device id info in onCreate. When the base class asks for its helper, it runs the SDK setup and
 * then returns a new ApplicationConfig. The SDK setup runs only in the main process, so other
 * processes of the app skip ads, cache clearing, the local server and reporting.
 */
package com.gartera;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.lordara.base.app.ApplicationHelper;
import com.lordara.base.app.BaseApplication;
import com.lordara.base.utils.DeviceIdInfo;
import com.lordara.base.utils.ProcessUtils;
import com.gartera.activity.GarteraTestActivity;
import com.gartera.activity.WebActivity;
import com.gartera.report.ReportHelper;
import com.gartera.sdk.init.SdkManager;
import com.gartera.manager.CacheClearManager;
import com.gartera.manager.LocalServer;
import com.gartera.manager.ServerHostResolver;
import com.gartera.ad.admob.AdmobManager;
import com.gartera.util2.CbcCipherUtil;
import com.zalnotix.ui.tvlayout.TvLayoutConfig;

/**
 * 应用配置类
 *
 */
public class GarteraApplication extends BaseApplication {

    private void initSdk() {
        // The main process is the one whose process name equals the package name; any other
        // process of the app fails this check.
        String currProcessName = ProcessUtils.getCurrentProcessName(this);
        String packageName = getPackageName();
        boolean isAppRunning = TextUtils.equals(packageName, currProcessName);
        if (isAppRunning) {
            TvLayoutConfig.init();
            AdmobManager.getInstance().init(this);
            SdkManager.getInstance().init(this);
            new ServerHostResolver().execute();
            CbcCipherUtil.resetKeys();
            new CacheClearManager().clearIfNeeded();
            LocalServer.getInstance().start();
            ReportHelper.getInstance().init(this);
            // These calls fill ApplicationConfig's static blacklist, so they count even though the
            // ApplicationConfig instance is created after this method returns.
            ApplicationConfig.registerActivity(WebActivity.class);
            ApplicationConfig.registerActivity(GarteraTestActivity.class);
            ApplicationConfig.registerActivity(AdmobManager.getInstance().getAdActivityClass());
        }
    }

    @Override
    public ApplicationHelper createApplicationHelper() {
        // initSdk runs before the helper is constructed and returned, so everything it starts is
        // already running when the base class receives the helper.
        initSdk();
        return new ApplicationConfig();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceIdInfo.init();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, lets classes from secondary dex files load
        // before any initialisation code uses them.
        MultiDex.install(this);
    }
}
