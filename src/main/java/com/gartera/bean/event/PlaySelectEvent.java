/*
 * Carries one channel in a public field set by the constructor.
 */
package com.gartera.bean.event;

import com.gartera.bean.response.bean.TvChannelBean;

/**
 * @ClassName: PlaySelectEvent
 */
public class PlaySelectEvent {

    public TvChannelBean channel;

    public PlaySelectEvent(TvChannelBean channel) {
        this.channel = channel;
    }

}
