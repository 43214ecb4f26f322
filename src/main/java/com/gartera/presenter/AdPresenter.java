/*
 * Asks the ad manager for a random full-screen ad and reports it to a weakly held listener. When
 * no ad is available, the listener instead gets the app's version name as the error, followed by a
 * skip. After either outcome the presenter triggers a new ad request. It then tells the listener
 * to finish or close, depending on whether QR-code registration is enabled and whether an account
 * is stored.
 */
package com.gartera.presenter;

import com.lordara.base.utils.PackageUtils;
import com.gartera.bean.response.ad.AdBean;
import com.gartera.callback.AdContract.AdListener2;
import com.gartera.config.AppConfig;
import com.gartera.ad.manager.AdObtainManager;
import com.gartera.sdk.init.SdkManager;
import com.gartera.util2.AccountUtil;

import java.lang.ref.WeakReference;

public class AdPresenter {

    /**
     * Held weakly so the presenter does not keep the listener alive; loadAd reads it once and does
     * nothing if it is already gone.
     */
    private WeakReference<AdListener2> viewRef;

    public AdPresenter(AdListener2 listener){
        viewRef = new WeakReference<>(listener);
    }

    public void loadAd(){
        AdListener2 listener = null;
        if (viewRef.get() != null) {
            listener = viewRef.get();
        }
        if (listener == null) {
            return;
        }
        AdBean ad = AdObtainManager.getInstance().randomFullScreenAd();
        if (ad != null) {
            listener.onAdLoaded(ad);
        } else {
            listener.onAdError(PackageUtils.getCurrentVersionName(SdkManager.getInstance().getAppContext()));
            listener.onAdSkip();
        }
        // Runs whether or not an ad was found, and only after the listener has been notified of
        // the result.
        AdObtainManager.getInstance().requestAds();
        checkQrRegister(listener);
    }

    /**
     * With QR registration off the listener finishes directly; with it on, the stored account
     * decides.
     */
    private void checkQrRegister(AdListener2 listener){
        if(AppConfig.getInstance().isQrCodeRegister()){
            checkLogin(listener);
        }else {
            listener.onAdFinish();
        }
    }

    private void checkLogin(AdListener2 listener) {
        if(listener == null) return;
        // No saved account leads to onAdClose, while a saved one leads to onAdFinish.
        if (AccountUtil.readAccount() == null) {
            listener.onAdClose();
        } else {
            listener.onAdFinish();
        }
    }

}
