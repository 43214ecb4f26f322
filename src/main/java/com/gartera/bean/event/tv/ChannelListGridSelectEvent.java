/*
 * Mutable holder for two int positions, one for a type and one for a channel. The constructor sets
 * both at once, the setters change them one at a time, and neither value is range-checked.
 */
package com.gartera.bean.event.tv;

public class ChannelListGridSelectEvent {

    private int positionType;
    private int positionChannel;

    public ChannelListGridSelectEvent(int positionType, int positionChannel) {
        this.positionType = positionType;
        this.positionChannel = positionChannel;
    }

    public int getPositionType() {
        return positionType;
    }

    public void setPositionType(int positionType) {
        this.positionType = positionType;
    }

    public int getPositionChannel() {
        return positionChannel;
    }

    public void setPositionChannel(int positionChannel) {
        this.positionChannel = positionChannel;
    }

}
