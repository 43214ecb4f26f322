package com.gartera.callback;

/**
 * Callback contract for list interaction events.
 */
public interface ListContract {

    /**
     * Callback for list interaction events.
     */
    interface ListCallback {

        /** Called when the list should be refreshed. */
        void onRefresh();

        /**
         * Called when an item is selected at the given position.
         *
         * @param position index of the selected item
         */
        void onSelect(int position);
    }
}
