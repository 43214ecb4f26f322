package com.gartera.bean.event;

/**
 * @ClassName: UnlockSuccessEvent
 */
public class UnlockSuccessEvent {
}
