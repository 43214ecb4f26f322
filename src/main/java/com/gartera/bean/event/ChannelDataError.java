package com.gartera.bean.event;

/**
 * 频道列表出错
 */
public class ChannelDataError {
}
