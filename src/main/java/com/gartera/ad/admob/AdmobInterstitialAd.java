/*
 * Loads a full-screen AdMob interstitial behind the same two gates as the banner and shows it
 * later on demand. Closing it or leaving the app drops the instance and forwards the event to the
 * inherited listener, which reports onAdDismissed.
 */
package com.gartera.ad.admob;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lordara.base.debug.logger.Logger;
import com.gartera.config.AdConfig;

/**
 * 有广告关闭按钮的全屏广告
 */
public class AdmobInterstitialAd extends AdmobListener {
    private InterstitialAd interstitialAd;

    public void load(Context context, AdCallback callback) {
        if (!AdmobManager.getInstance().canShowAd()) {
            return;
        }
        if (!AdConfig.getInstance().isShowAd(1)) {
            return;
        }


        setCallback(callback);
        // Each call builds a new instance, replacing any earlier one.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(AdConfig.getInstance().getAdmobInterstitialAdKey());
        interstitialAd.setAdListener(this);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public boolean show() {
        boolean isLoaded = interstitialAd != null && interstitialAd.isLoaded();
        // Only a fully loaded ad is shown; the returned flag tells the caller whether anything
        // appeared.
        if (isLoaded) {
            interstitialAd.show();
        }
        Logger.info("admob_install", "showInterstitialAd----isLoaded:" + isLoaded);

        return isLoaded;
    }

    @Override
    public void onAdLeftApplication() {
        // The instance is dropped before the callback is notified, so show returns false until
        // load runs again.
        interstitialAd = null;
        super.onAdLeftApplication();
    }

    @Override
    public void onAdClosed() {
        interstitialAd = null;
        super.onAdClosed();
    }
}
