/*
 * Sets up the phone build of the application and keeps track of the foreground activity. In the
 * main process only, it initialises the layout scheme, starts an update check and registers a
 * fixed set of activity classes with ApplicationConfig. The most recently resumed activity is held
 * in a static weak reference. Other code can then get the foreground activity through initConfig
 * without keeping it alive. The reference is replaced on each resume and is read and written
 * without locking.
 */
package com.gartera.mould.phone;

import android.app.Activity;
import android.text.TextUtils;

import com.lordara.base.utils.ProcessUtils;
import com.gartera.ApplicationConfig;
import com.gartera.GarteraApplication;
import com.gartera.mould.phone.activity.RechargeActivity;
import com.gartera.mould.phone.activity.TokenErrorActivity;
import com.gartera.mould.phone.control.AppUpdateManager;
import com.gartera.mould.phone.util.ScreenSizeHelper;
import com.gartera.sdk.phone.FavoriteActivity;
import com.gartera.sdk.phone.FilterActivity;
import com.gartera.sdk.phone.FilterActivityP2;
import com.gartera.sdk.phone.HistoryActivity;
import com.gartera.sdk.phone.PhoneLiveTvActivity;
import com.gartera.sdk.phone.PhoneLiveTvSearchActivity;
import com.gartera.sdk.phone.PhoneVodSearchActivity;
import com.gartera.sdk.phone.activity.ModifyLockPassActivity;
import com.gartera.sdk.phone.activity.UnlockedActivity;
import com.gartera.sdk.phone.activity.vod.PhoneVodPlayActivity2;

import java.lang.ref.WeakReference;

public class GarteraPhoneApplication extends GarteraApplication {
    private static WeakReference<Activity> currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Comparing the package name with the current process name limits this setup to the main
        // process; any other process of the app gets only the superclass setup.
        if (TextUtils.equals(getPackageName(), ProcessUtils.getCurrentProcessName(this))) {
            //初始化当前布局方案
            ScreenSizeHelper.initTvLayout(this);
            AppUpdateManager.getInstance().checkUpdate(true);
            //注册SDK activity
            ApplicationConfig.registerActivity(FavoriteActivity.class);
            ApplicationConfig.registerActivity(FilterActivityP2.class);
            ApplicationConfig.registerActivity(FilterActivity.class);
            ApplicationConfig.registerActivity(HistoryActivity.class);
            ApplicationConfig.registerActivity(PhoneVodSearchActivity.class);
            ApplicationConfig.registerActivity(TokenErrorActivity.class);
            ApplicationConfig.registerActivity(UnlockedActivity.class);
            ApplicationConfig.registerActivity(ModifyLockPassActivity.class);
            ApplicationConfig.registerActivity(RechargeActivity.class);
            ApplicationConfig.registerActivity(PhoneLiveTvActivity.class);
            ApplicationConfig.registerActivity(PhoneLiveTvSearchActivity.class);
            ApplicationConfig.registerActivity(PhoneVodPlayActivity2.class);
        }
    }

    /**
     * Returns the last resumed activity, or null if no activity has resumed yet or the garbage
     * collector has cleared the reference.
     */
    public static Activity initConfig() {
        if (currentActivity != null) {
            return currentActivity.get();
        }
        return null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The old reference is cleared before the new activity is stored. Storing happens before
        // the superclass call, so anything reached from that call already gets the new activity
        // from initConfig.
        if (currentActivity != null) {
            currentActivity.clear();
            currentActivity = null;
        }
        currentActivity = new WeakReference<>(activity);
        super.onActivityResumed(activity);
    }
}
