/*
 * Wraps one TvChannelBean as an event payload; the reference is set by the constructor and can be
 * read or replaced through the getter and setter.
 */
package com.gartera.bean.event;

import com.gartera.bean.response.bean.TvChannelBean;

/**
 * @ClassName: ShowEpgEvent
 */
public class ShowEpgEvent {

    private TvChannelBean mTvChannelBean;

    public ShowEpgEvent(TvChannelBean mTvChannelBean) {
        this.mTvChannelBean = mTvChannelBean;
    }

    public TvChannelBean getTvChannelBean() {
        return mTvChannelBean;
    }

    public void setTvChannelBean(TvChannelBean mTvChannelBean) {
        this.mTvChannelBean = mTvChannelBean;
    }
}
