/*
 * A singleton that holds ad unit keys, a show type and the list of enabled ad types, all read from
 * resources by init. Until init runs, the keys are null, showType is 0 and isShowAd returns false.
 * The ad type constants are the values that isShowAd matches against the configured array.
 */
package com.gartera.config;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.gartera.sdk.R;

public class AdConfig {

    /**
     * 20 seconds in milliseconds (20 * 1000 = 20000), available through the static getAdmobTime.
     */
    private static final int ADMOB_TIME = 20 * 1000;
    private String admobAppKey;
    private String admobBannerKey;
    private String admobInterstitialAdKey;
    private String admobRewardedVideoAd;
    private int[] adType;
    private int showType;

    private static AdConfig instance = null;

    public static final int TYPE_NO_SHOW = 1;

    public static final int TYPE_NO_PACKAGE_SHOW = 2;

    public static final int TYPE_ALWAYS_SHOW = 3;

    /**
     * 安装广告
     */
    public static final int AD_TYPE_INSTALL = 1;
    /**
     * 通用banner广告
     */
    public static final int AD_TYPE_BANNER = 2;
    /**
     * 视频广告
     */
    public static final int AD_TYPE_VIDEO = 3;

    private AdConfig() {

    }

    public static AdConfig getInstance() {
        if (instance == null) {
            // Created on the first call, with no synchronization here.
            instance = new AdConfig();
        }
        return instance;
    }

    /**
     * 初始化配置信息
     */
    public void init(Context context) {
        Resources res = context.getResources();
        admobAppKey = res.getString(R.string.admob_app_key);
        admobBannerKey = res.getString(R.string.admob_banner_key);
        admobInterstitialAdKey = res.getString(R.string.admob_interstitial_ad_key);
        admobRewardedVideoAd = res.getString(R.string.admob_rewarded_video_key);
        showType = res.getInteger(R.integer.admob_show_type);
        // May hold any number of the AD_TYPE_* values, e.g. {1, 3} for install and video ads.
        adType = res.getIntArray(R.array.admob_show_ad_type);
        Log.v(SystemConfig.TAG, toString());
    }

    public String getAdmobAppKey() {
        return admobAppKey;
    }

    public String getAdmobBannerKey() {
        return admobBannerKey;
    }

    public String getAdmobInterstitialAdKey() {
        return admobInterstitialAdKey;
    }

    public String getAdmobRewardedVideoAd() {
        return admobRewardedVideoAd;
    }

    public int getShowType() {
        return showType;
    }

    /**
     * A linear search of the configured array: with adType {1, 3}, isShowAd(AD_TYPE_VIDEO) is true
     * and isShowAd(AD_TYPE_BANNER) is false, and a null or empty array returns false for every
     * type.
     */
    public boolean isShowAd(int type) {
        if (adType == null || adType.length == 0) {
            return false;
        }

        for (int i : adType) {
            if (i == type) {
                return true;
            }
        }
        return false;
    }

    public static int getAdmobTime() {
        return ADMOB_TIME;
    }
}
