/*
 * Wraps one EpisodeInfo as an event payload; it is stored by reference, read with getEpisodeInfo
 * and replaced with setEpisodeInfo.
 */
package com.gartera.bean.event;

import com.gartera.bean.response.bean.EpisodeInfo;

/**
 * @ClassName: VodPlayEvent
 */
public class VodPlayEvent {

    private EpisodeInfo mEpisodeInfo;

    public VodPlayEvent(EpisodeInfo mEpisodeInfo) {
        this.mEpisodeInfo = mEpisodeInfo;
    }

    public EpisodeInfo getEpisodeInfo() {
        return mEpisodeInfo;
    }

    public void setEpisodeInfo(EpisodeInfo mEpisodeInfo) {
        this.mEpisodeInfo = mEpisodeInfo;
    }
}
