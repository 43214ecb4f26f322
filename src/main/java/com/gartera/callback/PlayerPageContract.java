package com.gartera.callback;

/**
 * Callback contract for player page interactions.
 */
public interface PlayerPageContract {

    /**
     * Callback for player page interactions.
     */
    interface PlayerPageCallback extends BaseCallback {

        /** Called when the user navigates back. */
        void onBack();

        /**
         * Called when the focused index changes.
         *
         * @param index focused item index
         */
        void onFocusChanged(int index);

        /**
         * Called when the page changes.
         *
         * @param page page index
         */
        void onPageChanged(int page);
    }
}
