package com.gartera.callback;

import com.gartera.bean.response.UserPackageResponse;

/**
 * Callback contract for user package management.
 */
public interface UserPackageContract {

    /**
     * Callback for user package management.
     */
    interface UserPackageCallback extends BaseCallback {

        /** Called when package data is loading. */
        void onLoading();

        /**
         * Called when the selected package index changes.
         *
         * @param position package index
         */
        void onIndexChanged(int position);

        /**
         * Called when a package is chosen.
         *
         * @param packageId identifier of the chosen package
         */
        void onPackageChosen(int packageId);

        /**
         * Called when the user package data is loaded.
         *
         * @param list user package response
         */
        void onPackageLoaded(UserPackageResponse list);

        /**
         * Called with a message.
         *
         * @param msg message text
         */
        void onMessage(String msg);
    }
}
