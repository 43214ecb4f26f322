package com.gartera.callback;

/**
 * Callback contract for item navigation and reloading.
 */
public interface ItemContract {

    /**
     * Callback for navigating between items and reloading data.
     */
    interface ItemCallback extends BaseCallback {

        /** Called when data should be reloaded. */
        void onReload();

        /**
         * Called when an item is selected at the given position.
         *
         * @param position index of the selected item
         */
        void onItemSelected(int position);
    }
}
