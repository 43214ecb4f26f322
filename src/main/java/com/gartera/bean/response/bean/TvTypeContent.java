/*
 * One entry in a category's mixed list, holding either a channel or an ad; the getter for the
 * other kind returns null.
 */
package com.gartera.bean.response.bean;

import com.gartera.bean.response.ad.AdBean;

import java.io.Serializable;

public class TvTypeContent implements Serializable {
    private TvChannelBean mTvChannelBean;

    private AdBean mAdBean;

    public TvTypeContent(TvChannelBean bean) {
        mTvChannelBean = bean;

    }

    public TvTypeContent(AdBean mAdBean) {
        this.mAdBean = mAdBean;
    }

    public TvChannelBean getTvChannelBean() {
        return mTvChannelBean;
    }


    public AdBean getAdBean() {
        return mAdBean;
    }
}
