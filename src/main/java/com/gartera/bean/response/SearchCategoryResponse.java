/*
 * Holds the list of search categories and can prepend a localized all entry whose id is
 * DEFAULT_CATEGORY_ID.
 */
package com.gartera.bean.response;

import com.gartera.bean.response.bean.SearchCategoryBean;
import com.gartera.sdk.R;
import com.gartera.sdk.init.SdkManager;

import java.util.List;

public class SearchCategoryResponse {

    public static final int DEFAULT_CATEGORY_ID = 0;

    private List<SearchCategoryBean> list;

    public List<SearchCategoryBean> getList() {
        return list;
    }

    public void setList(List<SearchCategoryBean> list) {
        this.list = list;
    }

    /**
     * Inserts the all entry at index 0 only when the list is non-null and non-empty, so an empty
     * result stays empty; calling it twice adds two such entries.
     */
    public void add() {
        if (list != null && !list.isEmpty()) {
            SearchCategoryBean bean = new SearchCategoryBean();
            bean.setId(DEFAULT_CATEGORY_ID);
            bean.setName(SdkManager.getInstance().getString2(R.string.global_all));
            list.add(0, bean);
        }
    }

    @Override
    public String toString() {
        return "SearchCategoryResponse{" +
                "list=" + list +
                '}';
    }
}
