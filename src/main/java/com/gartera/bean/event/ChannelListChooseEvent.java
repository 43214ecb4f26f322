/*
 * Pairs a TvTypeBean with a TvChannelBean in two public fields; the constructor sets both, and
 * either can be reassigned directly.
 */
package com.gartera.bean.event;

import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.bean.response.bean.TvTypeBean;

/**
 * @ClassName: ChannelListChooseEvent
 */
public class ChannelListChooseEvent {

    public TvTypeBean tvTypeBean;
    public TvChannelBean mTvChannelBean;

    public ChannelListChooseEvent(TvTypeBean tvTypeBean, TvChannelBean mTvChannelBean) {
        this.tvTypeBean = tvTypeBean;
        this.mTvChannelBean = mTvChannelBean;
    }
}
