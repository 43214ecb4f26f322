package com.gartera.callback;

/**
 * Callback contract for screen messaging operations.
 */
public interface ScreenContract {

    /**
     * Callback for screen messaging operations.
     */
    interface ScreenCallback extends BaseCallback {

        /** Called when a message should be displayed. */
        void onMessage(String msg);

        /**
         * Called when the toggle state changes.
         *
         * @param importantMsg new state
         */
        void onToggle(boolean importantMsg);

        /** Called when the operation is cancelled. */
        void onCancel();

        /**
         * Called when an error occurs.
         *
         * @param code error code
         */
        void onError(int code);
    }
}
