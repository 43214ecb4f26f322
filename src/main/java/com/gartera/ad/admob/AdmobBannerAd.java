/*
 * Builds a standard-size AdMob banner into a given container when both the manager gate and the ad
 * config allow it, and removes it on hide. Load results reach the callback through the inherited
 * listener.
 */
package com.gartera.ad.admob;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.gartera.config.AdConfig;

/**
 * Admob 横幅广告
 */
public class AdmobBannerAd extends AdmobListener {
    private AdView adView;
    private ViewGroup container;

    public void show(Context context, ViewGroup container) {
        if (!AdmobManager.getInstance().canShowAd()) {
            return;
        }
        if (!AdConfig.getInstance().isShowAd(2)) {
            return;
        }


        // Every child of the previous container is cleared, not only the old ad view, before
        // switching containers.
        if (this.container != null) {
            this.container.removeAllViews();
        }
        this.container = container;
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AdConfig.getInstance().getAdmobBannerKey());
        this.container.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(this);
    }

    public void hide() {
        // The flag is cleared even when no view is attached, so the next scheduled load is not
        // skipped as already loaded.
        setLoaded(false);
        if (container == null || adView == null) return;

        container.removeView(adView);
        adView = null;
    }

}
