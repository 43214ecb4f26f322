/*
 * Tracks playback and stall statistics for a player by polling a ProgressListener.
 * startCheckBufferTimer clears all counters and starts a HandlerTimer that asks the listener for
 * its state every 100 ms on a background thread. While the listener is playing, each tick adds the
 * elapsed time to the play totals, and it can also push the numbers to the debug dialog. The
 * player calls bufStart and bufEnd on stall events, which count stalls, sum their length and
 * report each one. destroy reports a stall that is still open, stops the timer and zeroes
 * everything.
 */
package com.zalnotix.vd.util;

import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.zalnotix.vd.EventReporter;
import com.zalnotix.vd.VcContext;
import com.zalnotix.vd.ui.DebugDialog;

public class DefaultProgressUtil {

    private static final String TAG = "#DefaultProgressUtil";

    private HandlerTimer mTimer; // 播放状态检测 定时器
    private static final int DEFAULT_TIMER_DURATION = 100;

    private long mTotalPlayDuration; // 总的播放时长（包括 卡顿）
    private long mRunPlayDuration; // 运行的播放时长（不包括卡顿）
    private boolean isBuffering = false;
    private long mBufferStartTime; // 卡顿开始时间
    private int mTotalBufferCount; // 总的 卡顿 次数
    private long mTotalBufferDuration; // 总的 卡顿 时长
    private long mLastTotalPlayCheckTime; // 用于每次回调的时间差处理

    /**
     * Nulling the field makes a second call do nothing.
     */
    private void closeTimer() {
        if (mTimer != null) {
            mTimer.stop();
        }
        mTimer = null;
    }

    private void reset() {
        isBuffering = false;
        mBufferStartTime = 0;
        mTotalPlayDuration = 0;
        mRunPlayDuration = 0;
        mTotalBufferCount = 0;
        mTotalBufferDuration = 0;
        mLastTotalPlayCheckTime = 0;
    }

    /**
     * The old timer is stopped before the counters are cleared, so two timers never update the
     * same fields. Calling this again restarts every statistic from zero.
     */
    public void startCheckBufferTimer(final boolean showDebugDialog,
                                      @NonNull final ProgressListener listener) {
        closeTimer();
        reset();
        mTimer = new HandlerTimer();
        // The period is 100 ms with no initial delay, and a count of -1 repeats the task until
        // closeTimer stops it.
        mTimer.schedule(new Runnable() {
            @Override
            public void run() {
                boolean isPlaying = listener.isPlaying();
                // When paused, the tick drops any open stall and the uninterrupted run time but
                // keeps the totals and the last check time. It also returns before the debug
                // dialog is updated.
                boolean isLoaded = listener.isPaused();
                long currTime = SystemClock.uptimeMillis();

                if (isLoaded) {
                    isBuffering = false;
                    mBufferStartTime = 0;
                    mRunPlayDuration = 0;
                    return;
                }
                if (isPlaying) {
                    updateVideoProgress(currTime, listener);
                }
                if (showDebugDialog) {
                    updateDebugDialog(listener.getCurrentPosition());
                }

            }
        }, DEFAULT_TIMER_DURATION, 0, -1);
    }

    /**
     * Only the first call of a stall counts; repeated calls while isBuffering is set change
     * nothing. The start uses elapsedRealtime, the same clock bufEnd reads.
     */
    public void bufStart() {
        if (!isBuffering) {
            isBuffering = true;
            mBufferStartTime = SystemClock.elapsedRealtime();
            mTotalBufferCount++;
            EventReporter.INSTANCE.playerBufStart();
        }
    }

    public void bufEnd() {
        // This is ignored unless a stall is open. For example, a stall starting at 10000 ms and
        // ending at 12500 ms adds 2500 ms to the total. mBufferStartTime is left as is until the
        // next bufStart overwrites it.
        if (isBuffering && mBufferStartTime > 0) {
            long bufferTime = SystemClock.elapsedRealtime() - mBufferStartTime;
            isBuffering = false;
            mTotalBufferDuration += bufferTime;
            UdpReporter.reportBufferEvent(bufferTime, "播放器缓冲");
            EventReporter.INSTANCE.playerBufStop();
        }
    }

    public void destroy() {
        LogUtil.d(TAG, "destroy");
        // A stall still open at teardown is reported under its own reason, not under the player
        // stall reason. It is not added to mTotalBufferDuration, because reset clears that right
        // after.
        if (isBuffering && mBufferStartTime > 0) {
            // 退出时如果还在缓冲,则上报本次缓冲
            long bufferTime = SystemClock.elapsedRealtime() - mBufferStartTime;
            isBuffering = false;
            mBufferStartTime = 0;
            UdpReporter.reportBufferEvent(bufferTime, "退出下载器");
        }
        closeTimer();
        reset();
    }

    /**
     * Delta is the time since the previous playing tick, so the first tick after reset only
     * records the time; ticks at 1000 and 1100 add 100 ms. During a stall the total keeps growing
     * but the run time is zeroed, so run time counts play since the last stall. onProgressUpdated
     * fires only when not buffering.
     */
    private void updateVideoProgress(long currTime, ProgressListener listener) {
        long delta = 0;
        if (mLastTotalPlayCheckTime > 0L) {
            delta = currTime - mLastTotalPlayCheckTime;
            mTotalPlayDuration += delta;
        }
        mLastTotalPlayCheckTime = currTime;

        if (isBuffering) {
            mRunPlayDuration = 0;
        } else {
            mRunPlayDuration += delta;
            listener.onProgressUpdated();
        }
    }

    /**
     * This runs on the timer thread and does nothing when VcContext holds no debug dialog.
     */
    private void updateDebugDialog(long currTimePos) {
        DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
        if (debugDialog == null) {
            return;
        }
        debugDialog.setTotalPlayDuration(getTotalPlayDuration());
        debugDialog.setRunPlayDuration(getRunPlayDuration());
        debugDialog.setBufferCount(getTotalBufferCount());
        debugDialog.setBufferDuration(getTotalBufferDuration());
        debugDialog.setCurrentPosition(currTimePos);
    }

    public long getRunPlayDuration() {
        return mRunPlayDuration;
    }

    public long getTotalPlayDuration() {
        return mTotalPlayDuration;
    }

    public int getTotalBufferCount() {
        return mTotalBufferCount;
    }

    public long getTotalBufferDuration() {
        return mTotalBufferDuration;
    }

    @Keep
    public interface ProgressListener {

        boolean isPlaying();

        boolean isPaused();

        long getCurrentPosition();

        void onProgressUpdated();
    }
}
