package com.gartera.bean.event;

/**
 * @ClassName: HistoryVideoLoadOk
 */
public class HistoryVideoLoadOk {
}
