package com.gartera.bean.event;

/**
 * 频道列表加载完成
 */
public class LoadChannelDataFinishEvent {
}
