/*
 * Base for VOD players. It holds source mode, path, clamped position and the seeking, paused,
 * ended and errored flags. Each instance registers on the default EventBus in its constructor and
 * unregisters in release. A VodUrlSelectEvent clears the error flag and calls startPlay. A
 * VodErrorEvent sets errored, which silences every post* state event until the next source
 * selection. ProgressTask posts a progress event every second while not seeking and saves the
 * position in VodSelectManager. onActivityPause and onActivityLoading use that saved position to
 * restart. Subclasses supply the real player operations.
 */
package com.gartera.player.vod;

import android.app.FragmentManager;
import android.util.Log;
import android.view.ViewGroup;

import com.lordara.base.utils.MainThreadScheduler;
import com.gartera.bean.event.vod.VodErrorEvent;
import com.gartera.bean.event.vod.VodPlayEvent;
import com.gartera.bean.event.vod.VodPlayTimeProgressEvent;
import com.gartera.bean.event.vod.VodStartPlayEvent;
import com.gartera.bean.event.vod.VodUrlSelectEvent;
import com.gartera.bean.response.VodUrlResponse;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 点播播放器
 */
public abstract class VodPlayer<T> {

    private int mode;
    private boolean seeking = false;
    /**
     * Package-visible so VideoViewPlayer can read and clear a pending pause.
     */
    boolean paused;
    /**
     * Set only by markEnded and cleared by stopPlayback. While it is true, startPlay skips the
     * play-state post.
     */
    private boolean ended;
    private boolean errored = false;
    private long position;

    private String path;

    private ProgressTask progressTask = new ProgressTask();

    VodPlayer() {
        // The instance stays subscribed until release, so its onEvent methods run on the main
        // thread for every matching post.
        EventBus.getDefault().register(this);
    }

    /**
     * 设置播放位置
     *
     * @param position 位置(ms)
     */
    public void setPosition(long position) {
        // Clamps to [0, duration]. With a duration of 120000, a value of 150000 becomes 120000 and
        // -5 becomes 0. With a duration of 0, every value becomes 0.
        this.position = position < 0
                ? 0 : position > getDuration()
                ? getDuration() : position;
    }

    /**
     * 更改源类型
     *
     * @param mode number
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * 获取当前播放位置
     *
     * @return 位置(ms)
     */
    public long getPosition() {
        return position;
    }

    /**
     * 释放播放器，清除数据
     */
    public void release() {
        stopProgressTask();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 设置是否处于seek状态，播放器在seek状态下，不上报播放进度
     *
     * @param seeking true表示正处于seek状态
     */
    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(VodErrorEvent event) {
        // Besides pausing, the errored flag blocks all later state posts until a new source is
        // selected.
        errored = true;
        onPause();
    }

    /**
     * 选择片源
     *
     * @param event {@link VodUrlSelectEvent}
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(VodUrlSelectEvent event) {
        VodUrlResponse urlBean = event.getUrlBean();
        if (urlBean == null) {
            return;
        }
        errored = false;
        // The mode is set before startPlay, so subclasses that read getMode during startPlay see
        // the new source type.
        setMode(urlBean.getMode());
        startPlay(urlBean.getUrl(), event.getPlayTime(), true, "VodUrlSelectEvent");
    }

    /**
     * 跳转
     *
     * @param position 位置
     */
    public void seekTo(long position) {
        // Same clamping as setPosition. It posts the play state as true before handing the
        // position to the subclass onSeek.
        position = position < 0
                ? 0 : position > getDuration()
                ? getDuration() : position;
        postPlayState(true);
        onSeek(position);
    }

    /**
     * 播放点播片源
     *
     * @param path      片源
     * @param position  播放位置
     * @param autoStart true自动播放，false准备播放
     * @param s         标签
     */
    void startPlay(String path, long position, boolean autoStart, String s) {
        // 发送播放开始事件
        EventBus.getDefault().post(new VodStartPlayEvent());
        // 关闭上报任务
        stopProgressTask();
        this.path = path;
        // After markEnded, a new start does not post the play state.
        if (!ended) {
            postPlayState(true);
        }
    }

    void postPlayState(boolean value) {
        // Each post* method returns silently while errored is set.
        if (errored) {
            return;
        }
        EventBus.getDefault().post(new VodPlayEvent(16385, value));
    }

    void postPauseState(boolean value) {
        if (errored) {
            return;
        }
        EventBus.getDefault().post(new VodPlayEvent(8193, value));
    }

    void postBufferState(boolean value) {
        if (errored) {
            return;
        }
        EventBus.getDefault().post(new VodPlayEvent(12289, value));
    }

    /**
     * 更改缓冲状态
     *
     * @param value true表示开始缓冲；false表示结束缓冲
     * @param debug 标签
     */
    void postStateChange(boolean value, String debug) {
        if (errored) {
            return;
        }
        EventBus.getDefault().post(new VodPlayEvent(4097, value));
    }

    /**
     * 播放结束
     */
    void stopPlayback() {
        // Clears ended, stops reporting and calls VodSelectManager's next(), so each completion or
        // failure path that reaches here moves on.
        ended = false;
        stopProgressTask();
        VodSelectManager.getInstance().next();
    }

    /**
     * 上报播放进度
     *
     * @param duration     播放时长
     * @param currentPosition 当前进度
     */
    void reportProgress(long duration, long currentPosition) {
        VodSelectManager.getInstance().setStartPosition(currentPosition, "onEvent");
        // Immediate report flagged true, unlike the periodic ones from ProgressTask, which pass
        // false. Values are cast to int.
        EventBus.getDefault().post(new VodPlayTimeProgressEvent((int) duration, (int) currentPosition, true));
    }

    public void onActivityPause() {
        postStateChange(true, "onPauseActivityResult");
        VodSelectManager selectManager = VodSelectManager.getInstance();
        // Restarts the current path at the last saved position without autostart.
        // onActivityLoading does the same with autostart.
        startPlay(getPath(), selectManager.getStartPosition(), false, "onPauseActivityResult");
    }

    public void onActivityLoading() {
        postStateChange(true, "onLoadingActivityResult");
        VodSelectManager selectManager = VodSelectManager.getInstance();
        startPlay(getPath(), selectManager.getStartPosition(), true, "onPauseActivityResult");
    }

    /**
     * 开始上报
     */
    void startProgressTask() {
        progressTask.scheduleRepeat();
    }

    /**
     * 停止上报
     */
    void stopProgressTask() {
        progressTask.cancel();
    }

    /**
     * 获取播放片源地址
     */
    String getPath() {
        return path;
    }

    public void setPaused(boolean pause) {
        this.paused = pause;
    }

    public void attachView(ViewGroup container) {

    }

    public boolean detachView() {
        return false;
    }

    public void onPause() {
        stopProgressTask();
    }

    /**
     * The base marks seeking so ProgressTask stops reporting. Subclasses clear it through
     * setSeeking(false) when the seek completes.
     */
    public void onSeek(long position) {
        // 此seek是手动操作，需要修改seek
        setSeeking(true);
    }

    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return 0;
    }

    public abstract void resume();

    public abstract void pause();

    abstract void startAt(long position);

    public abstract boolean isPlaying2();

    public abstract void showDebugDialog(FragmentManager fragmentManager);

    public void markEnded() {
        ended = true;
    }

    protected void logError(String s) {
        Log.e("VodManager_play", s);
    }

    private class ProgressTask extends MainThreadScheduler.ActiveRunnable {
        @Override
        protected void onActive() {
            // seeking状态时，暂停上报
            if (!seeking) {
                int d = (int) getDuration();
                int p = (int) getCurrentPosition();
                // setPosition clamps the value against getDuration, which subclasses may compute
                // again.
                setPosition(p);
                VodSelectManager.getInstance().setStartPosition(p, "onEvent");
                EventBus.getDefault().post(new VodPlayTimeProgressEvent(d, p, false));
            }
            scheduleRepeat();
        }

        void scheduleRepeat() {
            // Removes the pending run before posting, keeping a single one-second tick.
            cancel();
            MainThreadScheduler.getInstance().postTask(this, 1000);
        }

        void cancel() {
            MainThreadScheduler.getInstance().removeTask(this);
        }
    }
}
