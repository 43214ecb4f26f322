package com.gartera.bean.event;

/**
 * @ClassName: TimeShiftBackEvent
 */
public class TimeShiftBackEvent {
}
