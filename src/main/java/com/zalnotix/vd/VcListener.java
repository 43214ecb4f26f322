package com.zalnotix.vd;

import android.support.annotation.Keep;

/** VC 状态监听. */
@Keep
public interface VcListener {

    /** VC 此时是否正在播放. */
    boolean isPlaying();

    /** VC 此时是否正在耗时缓冲. */
    boolean isBufferLoading();

    /** 获取本次启动到现在的一共缓冲次数. */
    int getTotalBufCount();

    /** 获取本次启动到现在的一共缓冲时长. */
    long getTotalBufDuration();

    /** 获取 VC 获取的 m3u8 中的剩余可播放时长. */
    long getBufferedDuration();

    /** 获取 VC 已经播放的时长. */
    long getRunPlayDuration();

    /** 获取 VC 启动后累计播放时长. */
    long getTotalPlayDuration();

    /** 请求的 M3u8 文件下载失败. */
    void onM3u8Error(String url);

}
