/*
 * Base for the live-TV screens: it keeps the screen on, reports a TV-open event on each start and
 * tracks pages with MobclickAgent between resume and pause. It registers on the default EventBus
 * from creation to destruction. It also holds the current playback status handler and runs a
 * press-twice-to-exit back policy.
 */
package com.gartera.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.gartera.config.AppConfig;
import com.gartera.bean.report.UdpTvOpen;
import com.gartera.report.ReportHelper;
import com.gartera.sdk.R;
import com.gartera.status.LiveTvPlayStatus;
import com.gartera.status.LiveTvPlayStatusHandler;
import com.gartera.util2.PpCoreManager;

import de.greenrobot.event.EventBus;

public abstract class BaseTvActivity extends BaseOrientationActivity {
    private long lastBackPressTime;
    /**
     * True only between onResume and the next onPause or onStop.
     */
    public boolean isForeground;
    /**
     * Current playback status handler; replaced only through changeStatus(), and read by
     * isStatus() and getStatus().
     */
    private LiveTvPlayStatusHandler liveTvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Paired with unregister() in onDestroy, so the subscription lasts for the whole activity
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ReportHelper.getInstance().reportEvent(new UdpTvOpen());
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("TvActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("TvActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void changeStatus(LiveTvPlayStatusHandler newStatus) {
        logError("status:" + newStatus);
        // A handler with the same status as the current one is ignored, so repeated requests for
        // one status cause no handler calls. Passing null clears the current handler.
        if (liveTvStatus != null && newStatus != null && liveTvStatus.getStatus() == newStatus.getStatus()) {
            return;
        }
        // The outgoing handler is called before the field is replaced, and the new handler only
        // after it is stored.
        if (liveTvStatus != null) {
            liveTvStatus.start();
        }
        liveTvStatus = newStatus;

        if (newStatus != null) {
            logError("changeStatus:" + newStatus.getStatus());
            newStatus.stop();
        }
    }

    protected boolean isStatus(LiveTvPlayStatus status) {
        return liveTvStatus != null && liveTvStatus.getStatus() == status;
    }


    protected LiveTvPlayStatusHandler getStatus() {
        return liveTvStatus;
    }


    protected void logError(String msg) {
        Log.e("BaseTvActivity", "" + msg);
    }

    protected void handleBackPress() {
        long currTime = System.currentTimeMillis();
        // Two presses within 3000 ms exit. Example: a press at t=0 stores the time and shows the
        // toast; a press at t=2000 exits; a press at t=3500 would instead show the toast again and
        // restart the window.
        if (currTime - lastBackPressTime < 3000) {
            super.onBackPressed();
            // When the app does not log in straight to home, leaving here also logs out of the
            // core library and ends the process.
            if (!AppConfig.getInstance().isLoginToHome()) {
                PpCoreManager.logout();
                System.exit(0);
            }
        } else {
            lastBackPressTime = currTime;
            Toast.makeText(this, R.string.toast_repeat_back_exit_live_tv, Toast.LENGTH_SHORT).show();
        }
    }
}
