package com.gartera.callback;

import com.gartera.bean.response.bean.VodCategoryBean;

import java.util.List;

/**
 * Callback contract for category list loading states.
 */
public interface CategoryContract {

    /**
     * Callback for category list loading states.
     */
    interface CategoryListener {

        /** Called when the category list starts loading. */
        void onLoading();

        /**
         * Called when the category list is loaded.
         *
         * @param categories list of loaded category beans
         */
        void onCategoriesLoaded(List<VodCategoryBean> categories);

        /**
         * Called when the category list fails to load.
         *
         * @param msg error description
         */
        void onLoadError(String msg);

        /** Called when the category list is empty. */
        void onEmpty();
    }
}
