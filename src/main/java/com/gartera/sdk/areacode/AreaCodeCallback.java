/*
 * Result callback for area-code loading: it receives the loaded list on success or an int resource
 * id on failure.
 */
package com.gartera.sdk.areacode;

import com.gartera.bean.response.bean.AreaCodeListBean;

import java.util.List;

public interface AreaCodeCallback {
    void onAreaCodeListLoaded(List<AreaCodeListBean> areaCodeListBeans);

    void onLoadFailed(int resId);
}
