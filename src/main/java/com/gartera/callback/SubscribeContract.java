package com.gartera.callback;

/**
 * Callback contract for service subscription.
 */
public interface SubscribeContract {

    /**
     * Callback for service subscription.
     */
    interface SubscribeCallback extends BaseCallback {

        /** Called when the subscription request is loading. */
        void onLoading();

        /**
         * Called when a code is received.
         *
         * @param code received code
         */
        void onCodeReceived(int code);
    }
}
