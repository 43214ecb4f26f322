package com.gartera.callback;

import com.gartera.bean.response.bean.AreaCodeListBean;

import java.util.List;

/**
 * Callback contract for area code selection events and state changes.
 */
public interface AreaCodeContract {

    /**
     * Callback for area code selection events and state changes.
     */
    interface AreaCodeCallback extends BaseCallback {

        /** Called when the component starts loading data. */
        void onLoading();

        /**
         * Called when an error occurs.
         *
         * @param code error code
         */
        void onErrorCode(int code);

        /**
         * Called when the area code list is loaded.
         *
         * @param list list of available area codes
         */
        void onAreaCodesLoaded(List<AreaCodeListBean> list);

        /**
         * Called when the selected area code index changes.
         *
         * @param index selected index
         */
        void onCodeSelected(int index);

        /**
         * Called when the selection state changes.
         *
         * @param isCodeState new state
         * @param index       selected index
         */
        void onSelectionChanged(boolean isCodeState, int index);

        /**
         * Called when an area code item is clicked.
         *
         * @param position position of the clicked item
         */
        void onAreaCodeClick(int position);

        /**
         * Called when an area code item receives focus.
         *
         * @param position position of the focused item
         */
        void onItemFocused(int position);

        /** Called when the list is empty. */
        void onEmpty();
    }
}
