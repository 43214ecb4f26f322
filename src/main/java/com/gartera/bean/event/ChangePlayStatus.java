package com.gartera.bean.event;

/**
 * @ClassName: ChangePlayStatus
 */
public class ChangePlayStatus {
}
