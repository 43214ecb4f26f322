/*
 * Drives a banner ad cycle on the main thread. A live or on-demand playback event posts the load
 * task at once, which shows the banner and arms a 30-second refresh. When the ad reports ready,
 * the refresh is re-armed, so the banner stays for 30 s after loading. The refresh then hides it
 * and posts the next load 5 minutes (300,000 ms) later. Events arrive only between register and
 * unregister.
 */
package com.gartera.ad.admob;

import android.content.Context;
import android.view.ViewGroup;

import com.lordara.base.utils.MainThreadScheduler;
import com.gartera.bean.event.PlayChannelEvent;
import com.gartera.bean.event.vod.VodStartPlayEvent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Banner ad 显示管理
 */
public class AdDisplayController implements AdmobListener.AdCallback {

    private AdmobBannerAd bannerAd;
    private RefreshTask refreshTask;
    private LoadTask loadTask;
    private ViewGroup container;
    private Context context;

    public AdDisplayController(ViewGroup container, Context context) {
        this.container = container;
        this.context = context;
        bannerAd = new AdmobBannerAd();
        // The controller is the banner's callback, so onAdReady below restarts the refresh
        // countdown.
        bannerAd.setCallback(this);

        refreshTask = new RefreshTask();
        loadTask = new LoadTask();
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 播放直播的情况下切换节目，重新加载广告
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(PlayChannelEvent event) {
        // A delay of 0 cancels any pending load and runs it as soon as the scheduler allows, so a
        // programme switch cuts short the 5-minute wait.
        loadTask.scheduleLoad(0);
    }

    /**
     * 播放点播的情况下切换节目，重新加载广告
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(VodStartPlayEvent event) {
        loadTask.scheduleLoad(0);
    }

    @Override
    public void onAdReady() {
        refreshTask.scheduleRefresh();
    }

    @Override
    public void onAdDismissed() {
        // do nothing
    }

    private class RefreshTask extends MainThreadScheduler.ActiveRunnable {

        @Override
        protected void onActive() {
            bannerAd.hide();
            loadTask.scheduleDefaultLoad();
        }

        public void scheduleRefresh() {
            cancelRefresh();
            // Cancelling first keeps a single pending refresh; 30 * 1000 is 30,000 ms.
            MainThreadScheduler.getInstance().postTask(this, 30 * 1000);
        }

        public void cancelRefresh() {
            MainThreadScheduler.getInstance().removeTask(this);
        }
    }

    private class LoadTask extends MainThreadScheduler.ActiveRunnable {

        @Override
        protected void onActive() {
            // The refresh is armed before the loaded check, so the cycle keeps going even when the
            // banner is skipped or fails to load.
            refreshTask.scheduleRefresh();
            if (bannerAd.isLoaded()) {
                return;
            }
            bannerAd.show(context, container);
        }

        public void scheduleLoad(int delay) {
            cancelLoad();
            MainThreadScheduler.getInstance().postTask(this, delay);
        }

        public void scheduleDefaultLoad() {
            scheduleLoad(5 * 60 * 1000);
        }

        public void cancelLoad() {
            MainThreadScheduler.getInstance().removeTask(this);
        }
    }
}
