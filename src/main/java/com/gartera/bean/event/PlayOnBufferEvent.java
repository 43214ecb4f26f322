/*
 * Carries a channel and a time shift value in public fields, both set by the only constructor.
 */
package com.gartera.bean.event;

import com.gartera.bean.response.bean.TvChannelBean;

/**
 * @ClassName: PlayOnBufferEvent
 */
public class PlayOnBufferEvent {

    public TvChannelBean channel;
    public long timeShift;

    public PlayOnBufferEvent(TvChannelBean channel, long timeShift) {
        this.channel = channel;
        this.timeShift = timeShift;
    }
}
