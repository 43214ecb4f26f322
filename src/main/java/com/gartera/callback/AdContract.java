package com.gartera.callback;

import com.gartera.bean.response.ad.AdBean;

/**
 * Callback contract for advertisement events.
 */
public interface AdContract {

    /**
     * Callback for advertisement events.
     */
    interface AdListener2 {

        /** Called when ad loading begins. */
        void onLoadStart();

        /**
         * Called when the ad is loaded.
         *
         * @param ad ad data
         */
        void onAdLoaded(AdBean ad);

        /**
         * Called when the ad fails.
         *
         * @param msg error description
         */
        void onAdError(String msg);

        /** Called when the ad is skipped. */
        void onAdSkip();

        /** Called when the ad finishes. */
        void onAdFinish();

        /** Called when the ad is closed. */
        void onAdClose();
    }
}
