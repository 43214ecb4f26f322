/*
 * Plays video in a view: URLs that PlayUrls marks as VC links go through a VcController, which
 * points the player at a play URL built by a local VcServer, and all other URLs go straight to the
 * base player view. Base-class callbacks (state changes, errors, first frame, load completion)
 * update per-playback flags, notify the registered EventListeners and feed stall statistics to a
 * DefaultProgressUtil. D-pad and media keys drive a press-and-hold seek in which key-down moves a
 * pending target and key-up seeks to it. Progress ticks and resource errors are posted to a
 * Handler, so listener callbacks for them run on that handler's thread.
 */
package com.zalnotix.player;

import android.app.FragmentManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.zalnotix.player.exo.XMPlayerView;
import com.zalnotix.vc.VcContext;
import com.zalnotix.vc.ui.DebugDialog;
import com.zalnotix.vc.util.DefaultProgressUtil;
import com.zalnotix.vc.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 播放器视图。VC链接通过{@link VcController}播放，其他链接直接交给播放器播放。
 */
public class ExoPlayer extends XMPlayerView implements DefaultProgressUtil.ProgressListener {
    private static final String TAG = "#ExoPlayer";
    private static final int MSG_UPDATE_PROGRESS = 0x1001;
    private static final int MSG_RESOURCE_ERROR = 0x1004;
    private static final int DEFAULT_SEEK_PACE = 5;
    /**
     * Uptime of the first key-down in the current hold, or 0 when no hold is in progress;
     * getSeekStepPos measures step growth from it and seekToPos clears it.
     */
    private long mKeyDownTime = 0;
    /**
     * 记录在快退，快进过程中播放器的“当前时间-CurrentPosition”
     * 当keyUp后会播放到记录的时间点处。
     */
    private long mKeyDownPosition;
    /**
     * 因为使用异步seek，seekTo后，立即获取CurrentPosition值会延迟。
     * 切换焦点焦点后又立即触发就会播放到上一个KeyDown位置处。
     * 此记录下上一个SeekPosition，当再次判断焦点时，作为当前位置的初始值
     */
    private long mSeekPosition;
    /**
     * Set while a left or right key is held; seekToPos waits until both are false, and progress
     * updates are suppressed while either is set.
     */
    private boolean isBackWarding = false;
    private boolean isForWarding = false;
    /**
     * Becomes true on the first STATE_READY after a reset, and gates the onPrepared callback,
     * stall counting and progress updates.
     */
    private boolean isPrepared = false;
    /**
     * True while a counted stall is open between bufStart and bufEnd on the progress util.
     */
    private boolean isBufferLoading = false;
    /**
     * Set by seekTo and cleared at STATE_READY, so buffering caused by a seek is not counted as a
     * stall.
     */
    private boolean isPlayerDownloading = false;
    /**
     * In shop-live mode, STATE_ENDED tries the preloaded next video instead of reporting
     * completion.
     */
    private boolean isShopLive = false;
    /**
     * True from a shop-live switch until the next STATE_READY; during this window setShopLivePath
     * appends URLs instead of restarting.
     */
    private boolean isShopLiveCompleted = false;
    private VcController mVcController;
    private PlayerHandler mHandler = new PlayerHandler(this);
    /**
     * Copy-on-write, so a listener can add or remove listeners from inside a callback without
     * disturbing the iteration in progress.
     */
    private final CopyOnWriteArraySet<EventListener> mEventListeners = new CopyOnWriteArraySet<>();
    private DefaultProgressUtil mProgressUtil;

    public ExoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mProgressUtil = new DefaultProgressUtil();
    }

    public ExoPlayer(Context context) {
        this(context, null);
    }

    public ExoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Clears only per-playback state; the controller, listeners, handler and progress util are
     * kept.
     */
    private void reset() {
        mKeyDownTime = 0L;
        mKeyDownPosition = 0L;
        mSeekPosition = 0L;
        isBackWarding = false;
        isForWarding = false;
        isPrepared = false;
        isBufferLoading = false;
        isPlayerDownloading = false;
        isShopLive = false;
        isShopLiveCompleted = false;
    }

    @Override
    protected void surfaceCreated() {

    }

    /**
     * Stops the base player and the VC side but leaves the other flags as they are; clearing
     * isPrepared makes the next READY fire onPrepared again.
     */
    @Override
    protected void surfaceDestroyed() {
        super.stop();
        isPrepared = false;
        if (mVcController != null) {
            mVcController.closeAdvance();
        }
        stopDownload("surfaceDestroyed");
    }

    /**
     * Unlike release, keeps the controller, so a following VC source reuses it.
     */
    @Override
    public void stop() {
        super.stop();
        stopDownload("stop");
        reset();
    }

    /**
     * The argument is used only in the log line, to record which path triggered the stop.
     */
    public void stopDownload(String funFrom) {
        LogUtil.d(TAG, "stopDownload where: " + funFrom);
        if (mVcController != null) {
            mVcController.stopPlay();
        }
        mProgressUtil.destroy();
    }

    @Override
    public void release() {
        super.release();
        destroy();
    }

    /**
     * Drops the controller so the next VC URL builds a new one, and removes queued handler
     * messages so no progress or error callback arrives after release.
     */
    private void destroy() {
        if (mVcController != null) {
            mVcController.releaseServer();
            mVcController = null;
        }
        mProgressUtil.destroy();
        mHandler.removeCallbacksAndMessages(null);
        reset();
    }

    @Override
    public void setVideoPath(String url, long currentPosition) {
        setVideoPath(url, currentPosition, true);
    }

    @Override
    public void setVideoPath(String url, long currentPosition, boolean isPlay) {
        playResource(currentPosition, url, isPlay);
    }

    /**
     * Each new source starts from cleared state and a stopped download, and normalizeUrl throws on
     * a blank URL before anything plays. Example: a URL starting with "vc" goes to the controller,
     * which calls setVideoUri with the server's play URL; an ordinary URL first releases any
     * existing controller and is then played directly.
     */
    private void playResource(long currentPosition, String url, boolean isPlay) {
        reset();
        stopDownload("playResource");
        String playUrl = PlayUrls.normalizeUrl(url);
        LogUtil.d(TAG, "播放器播放视频，position " + currentPosition + "  url " + playUrl);
        if (PlayUrls.isVcUrl(playUrl)) {
            LogUtil.d(TAG, "is vc Url " + playUrl);
            if (mVcController == null) {
                mVcController = new VcController(this);
            }
            mVcController.startPlay(currentPosition, playUrl, isPlay);
        } else {
            LogUtil.d(TAG, "is original Url " + playUrl);
            if (mVcController != null) {
                mVcController.releaseServer();
                mVcController = null;
            }
            super.setVideoPath(playUrl, currentPosition, isPlay);
        }
    }

    public void setShopLivePath(List<String> urls) {
        // A null list, or one with no VC entries, is logged as an error and leaves playback
        // unchanged.
        List<String> playUrls = PlayUrls.filterVcUrls(urls);
        if (playUrls == null || playUrls.isEmpty()) {
            LogUtil.e(TAG, "播放链接列表为空");
            return;
        }
        if (mVcController == null) {
            mVcController = new VcController(this);
        }
        // While a shop-live video is prepared, or during the switch to the preloaded video, new
        // URLs are appended to the running server instead of restarting it.
        if (isPrepared || isShopLiveCompleted) {
            mVcController.appendResources(urls);
        } else {
            reset();
            stopDownload("setShopLivePath");
            isShopLive = true;
            mVcController.startShopLive(urls);
        }
    }

    /**
     * Key-up is checked before key-down; keys that neither method handles return false.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (actionUp(event, keyCode)) {
            return true;
        } else if (actionDown(event, keyCode)) {
            return true;
        }
        return false;
    }

    public void showDebugDialog(FragmentManager fManager) {
        if (mVcController != null) {
            mVcController.showDebugDialog(fManager);
        }
    }

    /**
     * A target at or past a known duration is treated as the end: playback stops and listeners get
     * onCompleted. Otherwise the target is kept in mSeekPosition, because the seek is asynchronous
     * and getCurrentPosition stays stale for a while, and isPlayerDownloading marks the buffering
     * that follows as seek-caused.
     */
    @Override
    public void seekTo(long timeMs) {
        long duration = getDuration();
        if (duration > 0 && timeMs >= duration) {
            super.stop();
            completed();
        } else {
            LogUtil.d(TAG, "seekTo: " + timeMs);
            mSeekPosition = timeMs;
            isPlayerDownloading = true;
            super.seekTo(timeMs);
        }
    }

    @Override
    protected void loadCompleted(Uri uri) {
        if (mVcController != null) {
            mVcController.onLoadCompleted(uri);
        }
    }

    @Override
    protected void renderedFirstFrame() {
        if (mVcController != null) {
            mVcController.onRenderedFirstFrame();
        }
    }

    @Override
    protected void playerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                bufferStart();
                break;
            // READY clears the seek and shop-live-switch markers, reports onPrepared once per
            // playback and then closes any open stall.
            case Player.STATE_READY:
                if (isPlayerDownloading) {
                    isPlayerDownloading = false;
                }
                if (isShopLiveCompleted) {
                    isShopLiveCompleted = false;
                }
                prepared();
                bufferEnd();
                break;
            case Player.STATE_ENDED:
                LogUtil.d(TAG, "onCompletion CurPos: " + getCurrentPosition());
                // At the end of a shop-live video, the preloaded next video plays only if the
                // server reports it usable and the switch succeeds; either failure becomes onError
                // with code -2. Ordinary videos report completion.
                if (isShopLive) {
                    if (!checkPlayAdvance()) {
                        liveShopCompletedError();
                    } else if (!liveShopCompleted()) {
                        liveShopCompletedError();
                    }
                } else {
                    completed();
                }
                break;
        }
    }

    /**
     * Position and duration are read before reset and stop, so listeners receive the values from
     * the end of playback.
     */
    private void completed() {
        long currentPosition = getCurrentPosition();
        long totalDuration = getDuration();
        reset();
        super.stop();
        for (EventListener listener : mEventListeners) {
            listener.onCompleted(currentPosition, totalDuration);
        }
        stopDownload("completed");
    }

    private boolean checkPlayAdvance() {
        return mVcController != null && mVcController.canPlayAdvance();
    }

    /**
     * Called only after checkPlayAdvance returned true, which guarantees a controller exists.
     * reset clears isShopLive, so it is set again after the stop to keep the next video in
     * shop-live mode. Returns whether the controller started the preloaded video.
     */
    private boolean liveShopCompleted() {
        reset();
        isShopLiveCompleted = true;
        stopDownload("liveShopCompleted");
        super.stop();
        isShopLive = true;
        return mVcController.playLiveShopCompleted();
    }

    private void liveShopCompletedError() {
        reset();
        stopDownload("liveShopCompletedError");
        super.stop();
        exoError(getCurrentPosition(), -2, "直播购物视频切换失败", null);
    }

    /**
     * The exception type becomes the error code, and exoError uses it to pick which cause to show
     * in the debug dialog.
     */
    @Override
    protected void playerError(ExoPlaybackException e) {
        LogUtil.d(TAG, "onError CurPos：" + getDuration(), e);
        exoError(getCurrentPosition(), e.type, "播放器错误", e);
    }

    /**
     * Runs only once per playback, guarded by isPrepared. Starts the progress util's timer with
     * this view as its ProgressListener, plus a flag saying whether a VC controller exists.
     */
    public void prepared() {
        if (isPrepared) {
            return;
        }
        isPrepared = true;
        LogUtil.d(TAG, "onPrepared CurrentPosition " + getCurrentPosition()
                + ", Duration " + getDuration());
        for (EventListener listener : mEventListeners) {
            listener.onPrepared();
        }
        mProgressUtil.startCheckBufferTimer(mVcController != null, this);
    }


    /**
     * Listeners always get BUFFER_START. A stall is counted only when no more than 1000 ms is
     * buffered ahead, the video is prepared, no stall is already open and the buffering did not
     * come from a seek. Example: 1500 ms buffered only logs; 400 ms buffered after preparation,
     * with no seek pending, calls bufStart once and sets isBufferLoading.
     */
    void bufferStart() {
        for (EventListener listener : mEventListeners) {
            listener.onEvent(EventCode.BUFFER_START, getCurrentPosition());
        }
        long bufferedDuration = super.getBufferedDuration();
        if (bufferedDuration > 1000) {
            LogUtil.d(TAG, "播放器绘制缓冲");
        } else if (isPrepared && !isBufferLoading && !isPlayerDownloading) {
            LogUtil.d(TAG, "播放器缓冲");
            isBufferLoading = true;
            mProgressUtil.bufStart();
        }
    }

    /**
     * Closes a stall only if bufferStart opened one, so bufStart and bufEnd stay paired.
     */
    void bufferEnd() {
        for (EventListener listener : mEventListeners) {
            listener.onEvent(EventCode.BUFFER_END, getCurrentPosition());
        }
        if (isPrepared && isBufferLoading) {
            LogUtil.d(TAG, "播放器缓冲结束");
            mProgressUtil.bufEnd();
            isBufferLoading = false;
        }
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    /**
     * Buffering caused by a seek is not reported as loading.
     */
    public boolean isBufferLoading() {
        return isPrepared && isBufferLoading && !isPlayerDownloading;
    }

    public long getBufferedPosition() {
        long bufDuration = getBufferedDuration();
        return getCurrentPosition() + bufDuration;
    }

    public long getTotalPlayDuration() {
        return mProgressUtil.getTotalPlayDuration();
    }

    public long getRunPlayDuration() {
        return mProgressUtil.getRunPlayDuration();
    }

    public int getTotalBufCount() {
        return mProgressUtil.getTotalBufferCount();
    }

    public long getTotalBufDuration() {
        return mProgressUtil.getTotalBufferDuration();
    }

    @Override
    public boolean playerDownloading() {
        return isPlayerDownloading;
    }

    /**
     * Posted instead of handled directly, so the progress callback runs on mHandler's thread
     * whichever thread the progress util calls from.
     */
    @Override
    public void updateProgress() {
        mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    /**
     * Posted for the same reason; it ends in exoError with position 0 and code -1.
     */
    final void playResourceError(String msg) {
        Message message = mHandler.obtainMessage(MSG_RESOURCE_ERROR, msg);
        message.sendToTarget();
    }

    /**
     * Each key-down, including the repeats Android sends while a key is held, moves the pending
     * target one step; nothing is seeked until key-up.
     */
    private boolean actionDown(KeyEvent event, int keyCode) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD) {
                isBackWarding = true;
                seek(false);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_STEP_FORWARD) {
                isForWarding = true;
                seek(true);
                return true;
            }
        }
        return false;
    }

    /**
     * The start point is the pending target if there is one, otherwise the live position; an
     * mSeekPosition left by a seek still in flight overrides both and is used up. Forward moves
     * are clamped to the duration and backward moves to 1, which keeps the target above the 0 that
     * means "no target". Listeners get SEEKING with the live position and the new target.
     */
    private void seek(boolean isFor) {
        if (getDuration() <= 0) {
            return;
        }
        long currentPosition = getCurrentPosition();
        long duration = getDuration();
        long seekStepPos = getSeekStepPos(duration);
        long curPos = mKeyDownPosition == 0 ? currentPosition : mKeyDownPosition;
        if (mSeekPosition != 0) {
            //当keyUp后，正在seek过程中，再次执行seek 取mSeekPosition;
            curPos = mSeekPosition;
            mSeekPosition = 0;
        }
        if (isFor) {
            if (duration > 0) {
                curPos = Math.min(duration, curPos + seekStepPos);
            }
        } else {
            curPos = Math.max(1, curPos - seekStepPos);
        }
        mKeyDownPosition = curPos;
        for (EventListener listener : mEventListeners) {
            listener.onEvent(EventCode.SEEKING, currentPosition, curPos);
        }
    }

    /**
     * 返回seek到的时间位置
     *
     * @param duration 总时间
     * @return 每次seek的时间值
     */
    private long getSeekStepPos(long duration) {
        // duration / 600000L is integer division, so any video shorter than ten minutes gets
        // factor 1 and a 5000 ms step. Example: a one-hour video gives 3600000 / 600000 = 6, a
        // pace of 30 and a first step of 30000 ms.
        float v = Math.max(1.0f, duration / 600000L);
        float seekPace = DEFAULT_SEEK_PACE * v;
        long stepPos = (long) (seekPace * 1000);
        long uptimeMillis = SystemClock.uptimeMillis();
        // Later presses in the same hold scale with time held instead: 400 ms after the first
        // key-down at pace 30, the step is 12000 ms, so steps grow the longer the key is held.
        if (mKeyDownTime == 0) {
            mKeyDownTime = uptimeMillis;
        } else {
            stepPos = (long) ((uptimeMillis - mKeyDownTime) * seekPace);
        }
        return stepPos;
    }

    /**
     * Enter, centre and play/pause only report the intended toggle (pause if playing, otherwise
     * start) without changing playback here, and up and down are likewise only reported. Left and
     * right end the hold and commit the seek when the duration is known.
     */
    private boolean actionUp(KeyEvent event, int keyCode) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                int eventCode = isPlaying() ? EventCode.CLICK_ENTER_PAUSE : EventCode.CLICK_ENTER_START;
                for (EventListener listener : mEventListeners) {
                    listener.onEvent(eventCode, getCurrentPosition());
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                for (EventListener listener : mEventListeners) {
                    listener.onEvent(EventCode.CODE_CLICK_UP, getCurrentPosition());
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                for (EventListener listener : mEventListeners) {
                    listener.onEvent(EventCode.CODE_CLICK_DOWN, getCurrentPosition());
                }
                return true;
            } else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD) && getDuration() > 0) {
                isBackWarding = false;
                seekToPos();
                return true;
            } else if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_STEP_FORWARD) && getDuration() > 0) {
                isForWarding = false;
                seekToPos();
                return true;
            }
        }
        return false;
    }

    /**
     * Commits only after both direction keys are released. Listeners always get SEEK_STOP, but the
     * seek is skipped when no target is pending or the target equals the live position.
     * mKeyDownPosition is cleared after seekTo, so the next hold starts from the real position.
     */
    private void seekToPos() {
        if (isBackWarding || isForWarding) {
            return;
        }
        mKeyDownTime = 0;
        long curPos = getCurrentPosition();
        for (EventListener listener : mEventListeners) {
            listener.onEvent(EventCode.SEEK_STOP, curPos);
        }
        if (mKeyDownPosition == curPos || mKeyDownPosition <= 0) {
            return;
        }
        seekTo(mKeyDownPosition);
        mKeyDownPosition = 0;
    }

    private boolean isSeeking() {
        return isBackWarding || isForWarding;
    }

    void handleUpdateProgress() {
        if (!isPrepared) {
            return;
        }
        long position = getCurrentPosition();
        // Once no hold is pending and the player reports a positive position, the in-flight seek
        // is taken as landed and its recorded target is dropped.
        if (mKeyDownPosition == 0 && position > 0) {
            mSeekPosition = 0;
        }
        long duration = getDuration();
        // No UPDATE_PROGRESS while a key is held, so it does not contradict the SEEKING position,
        // and none while duration or position is still unknown.
        if (isSeeking() || duration <= 0 || position <= 0) {
            return;
        }
        for (EventListener listener : mEventListeners) {
            listener.onEvent(EventCode.UPDATE_PROGRESS, position);
        }
    }

    private void handle(Message msg) {
        int what = msg.what;
        switch (what) {
            case MSG_UPDATE_PROGRESS:
                handleUpdateProgress();
                break;
            case MSG_RESOURCE_ERROR:
                exoError(0, -1, (String) msg.obj, null);
                break;
            default:
                break;
        }
    }

    /**
     * Listeners are notified first. If a debug dialog exists, it also gets the cause that matches
     * the error code when the code is one of the ExoPlaybackException types, and an empty cause
     * otherwise.
     */
    private void exoError(long currentPosition, int errorCode, String msg, ExoPlaybackException e) {
        LogUtil.e(TAG, "onError currentPosition: " + currentPosition + " msg: " + msg, e);
        for (EventListener listener : mEventListeners) {
            listener.onError(currentPosition, errorCode, msg, e);
        }
        DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
        if (debugDialog != null) {
            StringBuilder builder = new StringBuilder();
            switch (errorCode) {
                case ExoPlaybackException.TYPE_SOURCE:
                    builder.append(e.getSourceException());
                    break;
                case ExoPlaybackException.TYPE_RENDERER:
                    builder.append(e.getRendererException());
                    break;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    builder.append(e.getUnexpectedException());
                    break;
                default:
                    break;
            }
            debugDialog.setErrorMsg("onError" + "\n" + "errorCode: " + errorCode + "\n" + "msg: " + msg + "\n" + "throwable: " + builder.toString());
        }
    }

    /**
     * Forwards messages to the weakly held player.
     */
    private static class PlayerHandler extends Handler {
        /**
         * Weak, so queued messages do not keep a released view alive; messages handled after the
         * view is collected are dropped.
         */
        private WeakReference<ExoPlayer> playerRef;

        PlayerHandler(ExoPlayer playerView) {
            playerRef = new WeakReference<>(playerView);
        }

        @Override
        public void handleMessage(Message msg) {
            ExoPlayer playerView = playerRef.get();
            if (playerView != null) {
                playerView.handle(msg);
            }
        }
    }

    /**
     * Adding the same listener twice has no effect, because the set holds each listener once.
     */
    public void addEventListener(@NonNull EventListener listener) {
        mEventListeners.add(listener);
    }

    public void removeEventListener(EventListener listener) {
        mEventListeners.remove(listener);
    }

    /**
     * Empty implementations, so callers override only the callbacks they need.
     */
    @Keep
    public static class SimpleEventListener implements EventListener {
        @Override
        public void onPrepared() {

        }

        @Override
        public void onCompleted(long currentPosition, long totalDuration) {

        }

        @Override
        public void onError(long currentPosition, int errorCode, String errorMsg, ExoPlaybackException e) {

        }

        @Override
        public void onEvent(int eventCode, long... extra) {

        }
    }
}
