package com.gartera.callback;

import com.gartera.bean.response.PackageListResponse;

/**
 * Callback contract for available subscription packages.
 */
public interface PackageListContract {

    /**
     * Callback for available subscription packages.
     */
    interface PackageListCallback {

        /** Called when the package list is loading. */
        void onLoading();

        /**
         * Called when an error occurs.
         *
         * @param code error code
         */
        void onError(int code);

        /**
         * Called when packages are loaded.
         *
         * @param listBean package list response
         */
        void onPackagesLoaded(PackageListResponse listBean);
    }
}
