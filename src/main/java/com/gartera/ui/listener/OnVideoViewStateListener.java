package com.gartera.ui.listener;

import com.gartera.ui.widget.BaseVideoView;

/**
 * 播放器当前状态监听
 */
public interface OnVideoViewStateListener {

    /**
     * 可以播放 可能没有启动播放
     */
    void onPrepare(BaseVideoView view);

    /**
     * 开始播放
     */
    void onStart(BaseVideoView view);

    /**
     * 播放暂停
     */
    void onPause(BaseVideoView view);

    /**
     * 从暂停中恢复
     */
    void onResume(BaseVideoView view);

    /**
     * 播放停止
     */
    void onStop(BaseVideoView view);

    /**
     * 释放播放资源
     */
    void onRelease(BaseVideoView view);

}
