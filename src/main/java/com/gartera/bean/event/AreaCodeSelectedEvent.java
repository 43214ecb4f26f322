/*
 * Carries one AreaCodeListBean as an event payload; the bean is held by reference and can be
 * replaced with setAreaBean.
 */
package com.gartera.bean.event;

import com.gartera.bean.response.bean.AreaCodeListBean;

public class AreaCodeSelectedEvent {
    private AreaCodeListBean mAreaBean;

    public AreaCodeSelectedEvent(AreaCodeListBean mAreaBean) {
        this.mAreaBean = mAreaBean;
    }

    public AreaCodeListBean getAreaBean() {
        return mAreaBean;
    }

    public void setAreaBean(AreaCodeListBean mAreaBean) {
        this.mAreaBean = mAreaBean;
    }
}
