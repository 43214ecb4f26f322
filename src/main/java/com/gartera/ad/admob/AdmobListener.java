/*
 * Adapts AdMob ad events to a two-method callback and keeps a loaded flag that ad classes in this
 * package reset through setLoaded.
 */
package com.gartera.ad.admob;

import com.google.android.gms.ads.AdListener;
import com.lordara.base.debug.logger.Logger;

/**
 * Admob广告监听
 */
public class AdmobListener extends AdListener {
    private boolean loaded = false;
    private AdCallback callback;

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAdLoaded() {
        Logger.info("admob_listener", "onAdLoaded");
        // The flag is set before notifying, so onAdReady already sees isLoaded as true.
        setLoaded(true);
        if (callback != null) {
            callback.onAdReady();
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Logger.info("admob_listener", "onAdFailedToLoad:" + errorCode);
        // A failed load only clears the flag; the callback hears nothing.
        setLoaded(false);
    }

    @Override
    public void onAdOpened() {
        Logger.info("admob_listener", "onAdOpened");
    }

    @Override
    public void onAdLeftApplication() {
        Logger.info("admob_listener", "onAdLeftApplication");
        // Leaving the app and closing the ad both end as onAdDismissed.
        if (callback != null) {
            callback.onAdDismissed();
        }
    }

    @Override
    public void onAdClosed() {
        Logger.info("admob_listener", "onAdClosed");
        if (callback != null) {
            callback.onAdDismissed();
        }
    }

    /**
     * Package-private so ad classes in this package, such as the banner's hide, can reset the
     * flag.
     */
    void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public interface AdCallback {
        void onAdReady();

        void onAdDismissed();
    }
}
