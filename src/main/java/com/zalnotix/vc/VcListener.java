package com.zalnotix.vc;

import android.support.annotation.Keep;

/**
 * VC需要用来保障整个机制的回调
 *
 */
@Keep
public interface VcListener {

    /**
     * 是否正在缓冲
     */
    boolean isBufferLoading();

    /**
     * 获取当前播放器的缓冲时长
     */
    long getBufferedDuration();

    /**
     * 判断是否播放
     *
     * @return true则是播放中
     */
    boolean isPlaying();

    /**
     * 获取本次播放总耗时
     */
    long getTotalPlayDuration();

    /**
     * 获取累计播放时长
     */
    long getRunPlayDuration();

    /**
     * 获取总缓冲时长
     */
    long getTotalBufDuration();

    /**
     * 获取总缓冲次数
     *
     * @return int
     */
    int getTotalBufCount();

    /**
     * m3u8 出错
     *
     * @param message what happened
     */
    void onM3u8Error(String message);
}
