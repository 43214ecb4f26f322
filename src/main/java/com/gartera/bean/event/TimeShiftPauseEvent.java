package com.gartera.bean.event;

/**
 * @ClassName: TimeShiftPauseEvent
 */
public class TimeShiftPauseEvent {
}
