/*
 * Base for SDK-hosted screens: it applies the configured language, tracks a resumed flag and
 * reports resume and pause to ReportHelper. It subscribes to EventBus from start to stop, and
 * forwards NetworkChangeEvent to the subclass's connect and disconnect hooks. onDestroy calls
 * releaseResources() before the framework teardown.
 */
package com.gartera.activity;

import android.content.Context;
import android.os.Bundle;

import com.gartera.bean.event.NetworkChangeEvent;
import com.gartera.config.LanguageManager;
import com.gartera.report.ReportHelper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public abstract class SdkActivity extends BaseOrientationActivity {
    /**
     * True from onCreate and each onResume until the next onPause.
     */
    public boolean isResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLanguage();
        isResumed = true;
    }

    private void applyLanguage() {
        LanguageManager.getInstance().initLanguage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so network events reach the hooks only
        // while the activity is visible.
        EventBus.getDefault().register(this);
        onNetworkDisconnected();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReportHelper.getInstance().onResume(this);
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ReportHelper.getInstance().onPause(this);
        isResumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Subclass cleanup runs before super.onDestroy(), while the activity is still fully
        // usable.
        releaseResources();
        onNetworkConnected();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(NetworkChangeEvent networkChangeEvent) {
        if (networkChangeEvent.networkOk) {
            onNetworkConnected();
        } else {
            onNetworkDisconnected();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageManager.getInstance().initLanguage(newBase));
    }

    /**
     * Declared for subclasses; nothing in this class calls it.
     */
    protected abstract void initData();

    protected abstract void releaseResources();

    protected abstract void onNetworkConnected();

    protected abstract void onNetworkDisconnected();
}
