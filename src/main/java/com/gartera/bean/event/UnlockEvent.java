package com.gartera.bean.event;

/**
 * @ClassName: UnlockEvent
 */
public class UnlockEvent {
}
