package com.gartera.callback;

import com.gartera.bean.response.VodVideoResponse;

/**
 * Callback contract for VOD video list loading states.
 */
public interface VodVideoContract {

    /**
     * Callback for VOD video list loading states.
     */
    interface VodVideoListener {

        /** Called when video list loading starts. */
        void onLoading();

        /**
         * Called when video data is loaded.
         *
         * @param response video list response
         * @param total     total count
         */
        void onVideosLoaded(VodVideoResponse response, int total);

        /**
         * Called when video list loading fails.
         *
         * @param op error description
         */
        void onLoadError(String op);
    }
}
