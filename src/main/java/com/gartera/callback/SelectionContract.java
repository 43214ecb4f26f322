package com.gartera.callback;

/**
 * Callback contract for selection operations on multi-item lists.
 */
public interface SelectionContract {

    /**
     * Callback for selection operations on multi-item lists.
     */
    interface SelectionCallback {

        /** Called when all items in the list are selected. */
        void onSelectAll();

        /** Called when all selections are cleared. */
        void onClear();

        /**
         * Called to remove an item.
         *
         * @param index item index
         */
        void onRemove(int index);

        /**
         * Called to move an item.
         *
         * @param index item index
         */
        void onMove(int index);
    }
}
