/*
 * Mutable holder that pairs a VOD URL response with a play time stored as a long.
 */
package com.gartera.bean.event.vod;

import com.gartera.bean.response.VodUrlResponse;

public class VodUrlSelectEvent {

    private VodUrlResponse urlBean;

    private long playTime;

    public VodUrlSelectEvent(VodUrlResponse urlBean, long playTime) {
        this.urlBean = urlBean;
        this.playTime = playTime;
    }

    public VodUrlResponse getUrlBean() {
        return urlBean;
    }

    public void setUrlBean(VodUrlResponse urlBean) {
        this.urlBean = urlBean;
    }

    public long getPlayTime() {
        return playTime;
    }

    /**
     * This setter takes an int, so a time set here is limited to the int range, even though the
     * field and the constructor use long.
     */
    public void setPlayTime(int time) {
        this.playTime = time;
    }
}
