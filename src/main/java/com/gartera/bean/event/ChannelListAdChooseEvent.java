/*
 * Wraps one AdBean as an event payload; getAdBean reads it and setAdBean replaces it.
 */
package com.gartera.bean.event;

import com.gartera.bean.response.ad.AdBean;

/**
 * @ClassName: ChannelListAdChooseEvent
 */
public class ChannelListAdChooseEvent {

    private AdBean adBean;

    public ChannelListAdChooseEvent(AdBean adBean) {
        this.adBean = adBean;
    }

    public AdBean getAdBean() {
        return adBean;
    }

    public void setAdBean(AdBean adBean) {
        this.adBean = adBean;
    }
}
