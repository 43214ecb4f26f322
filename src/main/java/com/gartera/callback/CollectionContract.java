package com.gartera.callback;

import com.gartera.bean.response.CollectionHistoryResponse;

/**
 * Callback contract for collection (favorites) management.
 */
public interface CollectionContract {

    /**
     * Callback for collection (favorites) management.
     */
    interface CollectionCallback extends BaseCallback {

        /** Called when collection data is loading. */
        void onLoading();

        /**
         * Called when the collection is loaded.
         *
         * @param response collection response
         */
        void onHistoryLoaded(CollectionHistoryResponse response);

        /** Called when the collection is empty. */
        void onEmpty();

        /** Called when items are deleted from the collection. */
        void onItemsDeleted();
    }
}
