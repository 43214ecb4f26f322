package com.gartera.callback;

import com.gartera.bean.response.bean.PackagesBean;

/**
 * Callback contract for subscription packages management.
 */
public interface PackagesContract {

    /**
     * Callback for subscription packages management.
     */
    interface PackagesCallback {

        /** Called when package data is loading. */
        void onLoading();

        /**
         * Called when a package is selected.
         *
         * @param packageBean selected package bean
         */
        void onPackageSelected(PackagesBean packageBean);

        /** Called when the submit action is triggered. */
        void onSubmit();

        /** Called when the back action is triggered. */
        void onBack();

        /** Called when a refresh is requested. */
        void onRefresh();

        /** Called when the cancel action is triggered. */
        void onCancel();

        /**
         * Called with a payment result.
         *
         * @param orderId order identifier
         * @param phone   second result value
         */
        void onPayResult(String orderId, String phone);
    }
}
