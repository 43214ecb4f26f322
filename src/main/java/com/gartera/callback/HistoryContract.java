package com.gartera.callback;

import com.gartera.bean.response.CollectionHistoryResponse;

/**
 * Callback contract for watch history management.
 */
public interface HistoryContract {

    /**
     * Callback for watch history management.
     */
    interface HistoryCallback extends BaseCallback {

        /** Called when history data is loading. */
        void onLoading();

        /**
         * Called when the history list is loaded.
         *
         * @param response history response
         */
        void onHistoryLoaded(CollectionHistoryResponse response);

        /** Called when the history list is empty. */
        void onEmpty();

        /** Called when history items are deleted. */
        void onItemsDeleted();
    }
}
