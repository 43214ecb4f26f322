/*
 * Carries a channel id, a type id and an EpgPrograms entry in public mutable fields.
 */
package com.gartera.bean.event;

import com.gartera.bean.response.bean.EpgPrograms;

/**
 * @ClassName: ChannelEpgClickEvent
 */
public class ChannelEpgClickEvent {

    public int channelId;
    public int typeId;
    public EpgPrograms mEpgPrograms;

    /**
     * Takes typeId before channelId, the reverse of the field order, so arguments must be passed
     * in this sequence.
     */
    public ChannelEpgClickEvent(int typeId, int channelId, EpgPrograms mEpgPrograms) {
        this.channelId = channelId;
        this.typeId = typeId;
        this.mEpgPrograms = mEpgPrograms;
    }

    /**
     * The program part is printed with EpgPrograms' own toString.
     */
    @Override
    public String toString() {
        return "ChannelEpgClickEvent{" +
                "channelId=" + channelId +
                ", typeId=" + typeId +
                ", mEpgPrograms=" + mEpgPrograms +
                '}';
    }
}
