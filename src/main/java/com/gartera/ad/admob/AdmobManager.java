/*
 * A lazily created singleton that initialises the AdMob SDK with the configured app key and
 * decides, from the configured show type, whether AdMob ads may appear.
 */
package com.gartera.ad.admob;

import android.content.Context;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAds;
import com.gartera.Session;
import com.gartera.config.AdConfig;

/**
 * admob广告管理
 */
public class AdmobManager {

    private static AdmobManager instance;

    public static AdmobManager getInstance() {
        if (instance == null) {
            instance = new AdmobManager();
        }
        return instance;
    }

    private AdmobManager() {
    }

    public void init(Context context) {
        MobileAds.initialize(context, AdConfig.getInstance().getAdmobAppKey());
    }

    public Class getAdActivityClass() {
        return AdActivity.class;
    }

    /**
     * 是否展示 admob广告
     *
     * @return true: 展示
     */
    public boolean canShowAd() {
        // Show type 2 allows ads only while the session has no purchased packages, type 3 always
        // allows them, and any other value blocks them.
        switch (AdConfig.getInstance().getShowType()) {
            case 2:
                return !Session.getInstance().hasPurchasedPackages();
            case 3:
                return true;
            default:
                return false;
        }
    }
}
