/*
 * Carries a channel id and a boolean result in public fields.
 */
package com.gartera.bean.event;

public class PlayUrlUpdateEvent {
    public int channelId;
    public boolean result;
    public PlayUrlUpdateEvent(int channelId,boolean result){
        this.channelId = channelId;
        this.result = result;
    }
}
