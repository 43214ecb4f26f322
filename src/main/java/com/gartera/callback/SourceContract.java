package com.gartera.callback;

/**
 * Callback contract for video source selection events.
 */
public interface SourceContract {

    /**
     * Callback for video source selection events.
     */
    interface SourceCallback extends BaseCallback {

        /** Called when a retry is requested. */
        void onRetry();

        /**
         * Called when the selected source index changes.
         *
         * @param index source index
         */
        void onIndexChanged(int index);
    }
}
