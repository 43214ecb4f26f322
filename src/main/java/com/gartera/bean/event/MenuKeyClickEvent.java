package com.gartera.bean.event;

/**
 * @ClassName: MenuKeyClickEvent
 */
public class MenuKeyClickEvent {
}
