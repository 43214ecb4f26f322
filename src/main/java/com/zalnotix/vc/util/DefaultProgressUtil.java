/*
 * Tracks playback and buffering time for a player by polling a ProgressListener every 100 ms on a
 * HandlerTimer. startCheckBufferTimer resets all counters and starts the polling. Each tick adds
 * play time while the player is playing, clears the run duration while it is downloading, and can
 * push the figures to the debug dialog. bufStart and bufEnd bracket buffering episodes: they count
 * them, sum their length and report each end. destroy reports an episode that is still open and
 * stops the timer.
 */
package com.zalnotix.vc.util;

import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.zalnotix.vc.EventReporter;
import com.zalnotix.vc.VcContext;
import com.zalnotix.vc.ui.DebugDialog;

public class DefaultProgressUtil {
    private final static String TAG = "#DefaultProgressUtil";
    private boolean isBuffering = false;
    private static final int DEFAULT_TIMER_DURATION = 100;
    private long mBufferStartTime;
    private int mTotalBufferCount;
    private long mTotalBufferDuration;


    private long mTotalPlayDuration;//总的播放进度
    private long mRunPlayDuration;  //当前的播放进度
    private HandlerTimer mTimer;
    /**
     * Uptime of the previous playing tick. 0 means there was no earlier tick, so the first playing
     * tick adds nothing.
     */
    private long mLastTotalPlayCheckTime;

    private void closeTimer() {
        if (mTimer != null) {
            mTimer.cancel();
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


    public void startCheckBufferTimer(final boolean isShowDebug, @NonNull final ProgressListener listener) {
        // Cancelling first keeps a restart from leaving a second timer polling these same fields.
        closeTimer();
        reset();
        mTimer = new HandlerTimer();
        mTimer.schedule(new Runnable() {
            @Override
            public void run() {
                boolean isPlaying = listener.isPlaying();
                boolean isDownloading = listener.playerDownloading();
                long playCheckTime = SystemClock.uptimeMillis();
                // While the listener reports downloading, the buffering state and run duration are
                // cleared, and neither progress nor the debug dialog is updated.
                if (isDownloading) {
                    isBuffering = false;
                    mBufferStartTime = 0;
                    mRunPlayDuration=0;
                    return;
                }
                if (isPlaying) {
                    updateVideoProgress(playCheckTime, listener);
                }

                if (isShowDebug) {
                    updateDebugDialog(listener.getCurrentPosition());
                }
            }
        }, DEFAULT_TIMER_DURATION, 0, -1);

    }

    /**
     * For example, playing ticks at uptime 1000, 1100 and 1205 add 0, 100 and 105 ms, for a total
     * of 205 ms. The run duration grows by the same steps only while not buffering, and drops to 0
     * during buffering.
     */
    private void updateVideoProgress(long playCheckTime, ProgressListener listener) {
        long addTime = 0;
        if (mLastTotalPlayCheckTime > 0) {
            addTime = playCheckTime - mLastTotalPlayCheckTime;
            mTotalPlayDuration += addTime;
         }
        mLastTotalPlayCheckTime = playCheckTime;
        if (isBuffering) {
            mRunPlayDuration = 0;
            return ;
        }
        mRunPlayDuration += addTime;
        listener.updateProgress();

    }

    private void updateDebugDialog(long currentPosition) {
        DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
        if (debugDialog == null) return;
        debugDialog.setTotalPlayDuration(getTotalPlayDuration());
        debugDialog.setRunPlayDuration(getRunPlayDuration());
        debugDialog.setBufferCount(getTotalBufferCount());
        debugDialog.setBufferDuration(getTotalBufferDuration());
        debugDialog.setCurrentPosition(currentPosition);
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
    public static interface ProgressListener {
        public long getCurrentPosition();

        public boolean isPlaying();

        public boolean playerDownloading();

        public void updateProgress();
    }

    public void bufStart() {
        // Only the first call of an episode starts the clock and increments the count, so repeated
        // start events are counted once.
        if (!isBuffering) {
            isBuffering = true;
            mBufferStartTime = SystemClock.elapsedRealtime();
            mTotalBufferCount++;
            EventReporter.INSTANCE.playerBufStart();
         }
    }

    public void bufEnd() {
        if (isBuffering && mBufferStartTime > 0) {
            // Buffer length uses elapsed realtime, which is a different clock from the uptime used
            // for play time.
            long bufferDuration = SystemClock.elapsedRealtime() - mBufferStartTime;
            isBuffering = false;
            mTotalBufferDuration += bufferDuration;
            UdpReporter.reportBufferEnd(bufferDuration, "播放器缓冲");
            EventReporter.INSTANCE.playerBufStop();
        }
    }


    public void destroy() {
        LogUtil.d(TAG, "destroy");
        // An episode still open at teardown is reported with its own reason but is not added to
        // the totals, which reset clears right after.
        if (isBuffering && mBufferStartTime > 0) {
            long bufferDuration = SystemClock.elapsedRealtime() - mBufferStartTime;
            isBuffering = false;
            mBufferStartTime = 0;

            UdpReporter.reportBufferEnd(bufferDuration, "退出下载器");
        }
        closeTimer();
        reset();
    }

}
