package com.gartera.bean.event;

/**
 * @ClassName: MultiSelectClickEvent
 */
public class MultiSelectClickEvent {
}
