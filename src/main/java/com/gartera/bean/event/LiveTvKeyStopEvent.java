package com.gartera.bean.event;

/**
 * @ClassName: LiveTvKeyStopEvent
 */
public class LiveTvKeyStopEvent {
}
