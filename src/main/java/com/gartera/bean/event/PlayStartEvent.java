/*
 * Carries a channel and a time shift value in public fields, both assigned by the only
 * constructor.
 */
package com.gartera.bean.event;

import com.gartera.bean.response.bean.TvChannelBean;

/**
 * @ClassName: PlayStartEvent
 */
public class PlayStartEvent {

    public TvChannelBean channel;
    public long timeShift;

    public PlayStartEvent(TvChannelBean channel, long timeShift) {
        this.channel = channel;
        this.timeShift = timeShift;
    }
}
