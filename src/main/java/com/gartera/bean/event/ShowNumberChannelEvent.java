package com.gartera.bean.event;

/**
 * @ClassName: ShowNumberChannelEvent
 */
public class ShowNumberChannelEvent {

}
