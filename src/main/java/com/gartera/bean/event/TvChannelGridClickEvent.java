package com.gartera.bean.event;

/**
 * @ClassName: TvChannelGridClickEvent
 */
public class TvChannelGridClickEvent {

}
