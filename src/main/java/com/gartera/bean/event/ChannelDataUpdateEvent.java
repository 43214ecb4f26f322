package com.gartera.bean.event;

/**
 * @ClassName: ChannelDataUpdateEvent
 */
public class ChannelDataUpdateEvent {
}
