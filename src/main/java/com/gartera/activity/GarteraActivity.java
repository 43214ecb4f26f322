/*
 * Common base for most screens: it applies the configured language and keeps an isActive flag for
 * resumed state. It subscribes to EventBus in one of two lifecycle windows, and forwards
 * NetworkChangeEvent to the subclass's connect and disconnect hooks. It also counts rapid MENU
 * presses to open the special update screen. A DebugKeyFilter is registered for each resume and
 * unregistered on pause.
 */
package com.gartera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lordara.base.app.BaseActivity;
import com.gartera.bean.event.NetworkChangeEvent;
import com.gartera.config.LanguageManager;
import com.gartera.report.ReportHelper;
import com.gartera.util.debug.DebugKeyFilter;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public abstract class GarteraActivity extends BaseActivity {
    /**
     * Set true in onCreate and onResume, false in onPause; subclasses read it to drop callbacks
     * that arrive while not in front.
     */
    public boolean isActive;
    private int menuKeyCount;
    private long lastMenuKeyTime;
    private DebugKeyFilter networkMonitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isEventBusOnCreate() must return the same value for an instance's whole life, so each
        // register is matched by the unregister in the same window.
        if (isEventBusOnCreate()) {
            EventBus.getDefault().register(this);
        }
        loadLanguage();
        isActive = true;
    }

    private void loadLanguage() {
        LanguageManager.getInstance().initLanguage();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageManager.getInstance().initLanguage(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isEventBusOnCreate()) {
            EventBus.getDefault().register(this);
        }
        onNetworkDisconnected();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReportHelper.getInstance().onResume(this);
        isActive = true;
        // A fresh filter is built on every resume and released in onPause, so at most one is
        // registered at a time.
        networkMonitor = new DebugKeyFilter(this);
        networkMonitor.register();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ReportHelper.getInstance().onPause(this);
        isActive = false;
        if (networkMonitor != null) {
            networkMonitor.unregister();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isEventBusOnCreate()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (isEventBusOnCreate()) {
            EventBus.getDefault().unregister(this);
        }
        onHideProgress();
        onNetworkConnected();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    // Pressing MENU more than five times in quick succession opens the special update screen.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isMenuKeyEnabled() && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            long time = System.currentTimeMillis();
            // A gap over 1000 ms restarts the count. Example: presses 800 ms apart reach a count
            // of 6 on the sixth press, which opens the screen and finishes this one; a 1200 ms
            // pause resets the count to 0 before the next increment.
            if (time - lastMenuKeyTime > 1000) {
                menuKeyCount = 0;
            }

            menuKeyCount++;
            lastMenuKeyTime = time;

            if (menuKeyCount > 5) {
                startActivity(new Intent(this, GarteraSpecialUpdateActivity.class));
                finish();
            }
        }
        // The event is still passed on after counting, so MENU keeps its normal handling as well.
        return super.dispatchKeyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(NetworkChangeEvent networkChangeEvent) {
        // Runs on the main thread, so the hooks may touch views directly.
        if (networkChangeEvent.networkOk) {
            onNetworkConnected();
        } else {
            onNetworkDisconnected();
        }
    }

    protected boolean isEventBusOnCreate() {
        return false;
    }

    public boolean isMenuKeyEnabled() {
        return false;
    }

    protected abstract void onShowProgress();

    protected abstract void onHideProgress();

    protected abstract void onNetworkConnected();

    protected abstract void onNetworkDisconnected();
}
