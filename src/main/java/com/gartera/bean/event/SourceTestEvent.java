package com.gartera.bean.event;

/**
 * @ClassName: SourceTestEvent
 */
public class SourceTestEvent {
}
