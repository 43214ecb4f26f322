package com.zalnotix.player;

import android.support.annotation.Keep;

/**
 * 播放器事件码。
 */
@Keep
public class EventCode {
    /**
     * 播放进度更新
     */
    public static final int UPDATE_PROGRESS = 101;
    /**
     * 开始快进，快退时调用。
     */
    public static final int SEEKING = 102;
    /**
     * 停止快进，快退时调用
     */
    public static final int SEEK_STOP = 103;
    /**
     * 缓冲开始
     */
    public static final int BUFFER_START = 104;
    /**
     * 缓冲结束
     */
    public static final int BUFFER_END = 105;
    /**
     * 点击开始进入播放状态
     */
    public static final int CLICK_ENTER_START = 106;
    /**
     * 点击开始进入暂停状态
     */
    public static final int CLICK_ENTER_PAUSE = 107;
    /**
     * 上键点击
     */
    public static final int CODE_CLICK_UP = 108;
    /**
     * 下键点击
     */
    public static final int CODE_CLICK_DOWN = 109;
}
