package com.gartera.bean.event;

/**
 * @ClassName: ShowSelectEpisodeEvent
 */
public class ShowSelectEpisodeEvent {
}
