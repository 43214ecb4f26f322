/*
 * Carries one channel in a public field set by the constructor.
 */
package com.gartera.bean.event;

import com.gartera.bean.response.bean.TvChannelBean;

/**
 * @ClassName: PlayOnReplayEvent
 */
public class PlayOnReplayEvent {

    public TvChannelBean channel;

    public PlayOnReplayEvent(TvChannelBean channel) {
        this.channel = channel;
    }
}
