/*
 * Loads an AdMob rewarded video behind the manager gate and the ad config, and plays it as soon as
 * it loads, turning SDK events into the four callback methods. Lifecycle calls are forwarded only
 * after load has created the ad.
 */
package com.gartera.ad.admob;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.gartera.config.AdConfig;

/**
 * 激励视频广告
 */
public class AdmobRewardedVideoAd implements RewardedVideoAdListener {

    private RewardedVideoAd rewardedVideoAd;
    private RewardedVideoCallback callback;

    public void load(Context context, RewardedVideoCallback callback) {
        if (!AdmobManager.getInstance().canShowAd()) {
            return;
        }
        // When either gate fails, no callback fires at all, so the caller gets neither a loaded
        // nor a failed signal.
        if (!AdConfig.getInstance().isShowAd(3)) {
            return;
        }


        this.callback = callback;
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        // The listener is attached before loadAd so that the load outcome is delivered here.
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardedVideoAd.loadAd(AdConfig.getInstance().getAdmobRewardedVideoAd(), new AdRequest.Builder().build());
    }

    public void resume(Context context) {
        // If load returned early the ad is null, and these lifecycle calls do nothing.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(context);
        }
    }

    public void pause(Context context) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(context);
        }
    }

    public void destroy(Context context) {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(context);
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.i("admob_video", "onRewardedVideoAdLoaded");
        if (callback != null) {
            callback.onVideoLoaded();
        }

        // Because the video is shown right after the callback, loading also starts playback; there
        // is no separate show step.
        rewardedVideoAd.show();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.i("admob_video", "onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.i("admob_video", "onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.i("admob_video", "onRewardedVideoAdClosed");
        if (callback != null) {
            // A normal close and leaving the app both report onVideoClosed, so the caller cannot
            // tell them apart.
            callback.onVideoClosed();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.i("admob_video", "onRewarded");
        if (callback != null) {
            // Fires when the SDK grants the reward; the reward item itself is not passed on.
            callback.onRewardGranted();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.i("admob_video", "onRewardedVideoAdLeftApplication");
        if (callback != null) {
            callback.onVideoClosed();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.i("admob_video", "onRewardedVideoAdFailedToLoad:" + i);

        if (callback != null) {
            // Failure is reported with no retry; the error code only goes to the log.
            callback.onVideoFailed();
        }
    }

    public interface RewardedVideoCallback {
        /**
         * 视频加载成功
         */
        void onVideoLoaded();

        /**
         * 视频加载失败
         */
        void onVideoFailed();

        void onRewardGranted();

        void onVideoClosed();
    }
}
