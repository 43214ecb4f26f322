package com.zalnotix.player;

import android.support.annotation.Keep;

import com.google.android.exoplayer2.ExoPlaybackException;

/**
 * Receives the outcome and UI events of one playback. onPrepared fires at most once until the
 * player resets. onCompleted and onError are alternative endings and are never nested inside each
 * other.
 */
@Keep
public interface EventListener {

    /**
     * 此方法回调需于{@link #onCompleted(long, long)}和{@link #onError(long, int, String, ExoPlaybackException)}}方法分开使用，
     * 互斥性不嵌套使用{@link #onError(long, int, String, ExoPlaybackException)}和{@link #onCompleted(long, long)}}
     */
    void onPrepared();

    /**
     * 此方法回调需于{@link #onPrepared} 和 {@link #onError(long, int, String, ExoPlaybackException)}分开使用，互斥性非嵌套使用，
     * 此方法可用于点播，播放历史信息埋点。
     *
     * @param currentPosition 播放完成的CurrentPosition
     * @param totalDuration   播放完成的时间长度
     */
    void onCompleted(long currentPosition, long totalDuration);

    /**
     * 此方法回调和{@link #onPrepared()},{@link #onCompleted(long, long)}方法互斥使用，互斥性非嵌套使用，
     *
     * @param currentPosition 发生错误的CurrentPosition
     * @param errorCode       错误码
     * @param errorMsg        发生的错误信息
     * @param e               throwable
     */
    void onError(long currentPosition, int errorCode, String errorMsg, ExoPlaybackException e);

    /**
     * 播放器事件处理。
     *
     * @param eventCode 事件码，{@link EventCode}
     * @param extra     附带的一些自定义信息。
     */
    void onEvent(int eventCode, long... extra);
}
