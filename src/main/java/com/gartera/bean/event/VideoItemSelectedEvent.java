/*
 * Wraps one CollectionHistoryBean as an event payload; the getter and setter are named for a video
 * source but read and replace that same bean reference.
 */
package com.gartera.bean.event;

import com.gartera.bean.response.bean.CollectionHistoryBean;

public class VideoItemSelectedEvent {

    private CollectionHistoryBean mVideoSourceBean;

    public VideoItemSelectedEvent(CollectionHistoryBean mVideoSourceBean) {
        this.mVideoSourceBean = mVideoSourceBean;
    }

    public CollectionHistoryBean getVideoSourceBean() {
        return mVideoSourceBean;
    }

    public void setVideoSourceBean(CollectionHistoryBean mVideoSourceBean) {
        this.mVideoSourceBean = mVideoSourceBean;
    }
}
