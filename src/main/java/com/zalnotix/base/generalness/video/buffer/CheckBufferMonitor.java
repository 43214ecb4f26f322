/*
 * Infers buffering from playback progress. PositionPoller runs on the shared HTTP executor,
 * sampling the video view's position at a fixed interval and posting each sample to the view. On
 * the view's thread, PositionReporter forwards the position to CheckBufferListener and reports
 * BUFFERING_START when it has not moved since the last sample, or BUFFERING_END when it has.
 * onInfo drops repeats of the same buffering or rendering code through lastInfo, and notifyInfo
 * delivers codes to the OnInfoListener on the main thread. start() always calls stop() first, and
 * stop() closes an open BUFFERING_START with a BUFFERING_END.
 */
package com.zalnotix.base.generalness.video.buffer;

import android.media.MediaPlayer;

import com.lordara.base.debug.logger.Logger;
import com.zalnotix.base.generalness.Generalness;
import com.zalnotix.base.generalness.video.PlayerUtils;
import com.zalnotix.base.generalness.video.XMVideoView;
import com.zalnotix.base.http.request.client.HttpRequestUtils;

import java.util.concurrent.Future;

/**
 * 通过定时检查播放位置判断缓冲状态：位置未变化时通知缓冲开始(701)，位置变化时通知缓冲结束(702)。
 * 该类不影响原有属性，做一个补充处理；
 */
public class CheckBufferMonitor {

  private static final String TAG = "XMVideoView_CheckBufferMonitor";

  private volatile boolean running;
  private XMVideoView videoView;
  private MediaPlayer mediaPlayer;
  private Future<?> task;
  private volatile long checkBufferDuration;
  private CheckBufferListener checkBufferListener;
  private MediaPlayer.OnInfoListener onInfoListener;
  private volatile int lastInfo;
  private InfoNotifier infoNotifier;

  public CheckBufferMonitor(XMVideoView videoView, MediaPlayer mediaPlayer,
      long checkBufferDuration, CheckBufferListener checkBufferListener,
      MediaPlayer.OnInfoListener onInfoListener) {
    this.videoView = videoView;
    this.mediaPlayer = mediaPlayer;
    // Only 0 is replaced by 200; a negative interval is kept, and isConfigured then refuses to
    // start.
    this.checkBufferDuration = checkBufferDuration == 0 ? 200 : checkBufferDuration;
    this.checkBufferListener = checkBufferListener;
    this.onInfoListener = onInfoListener;
  }

  public synchronized void start() {
    // Stopping first leaves a single poller and closes any pending BUFFERING_START before the new
    // run.
    stop();
    if (isConfigured()) {
      Logger.info(TAG, "---------startCheckBuffer-----------");

      // Clearing lastInfo lets the first code of the new run through the duplicate filter.
      lastInfo = 0;
      running = true;
      task = Generalness.getInstance().getHttpExecutor().submit(new PositionPoller(checkBufferDuration));
    } else {
      Logger.info(TAG, "---------CheckBuffer is not init, can't start-----------");
    }
  }

  public synchronized void stop() {
    if (task != null) {
      Logger.info(TAG, "---------cancelCheckBuffer-----------");
      task.cancel(true);
      task = null;
    }
    // Sends the matching end code so the listener is not left in a buffering state after polling
    // stops.
    if (lastInfo == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
      onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END);
    }
    lastInfo = 0;
    running = false;
  }

  /**
   * Pauses or resumes reporting without cancelling the task; while false the poller keeps sleeping
   * and skips samples, and its last position is not updated.
   */
  public synchronized void setRunning(boolean running) {
    this.running = running;
  }

  public void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener) {
    this.onInfoListener = onInfoListener;
  }

  private boolean isConfigured() {
    Logger.info(TAG, "mCheckBufferDuration = "
        + checkBufferDuration
        + " mCheckBufferListener = "
        + checkBufferListener
        + " mOnInfoListener = "
        + onInfoListener);
    // Needs a positive interval and at least one of the two listeners.
    return checkBufferDuration > 0 && (checkBufferListener != null || onInfoListener != null);
  }

  public interface CheckBufferListener {

    void onPosition(int currentPosition);
  }

  /**
   * Only the buffering start/end and rendering-start codes are filtered; for example START, START,
   * END delivers START then END. Any other code always reaches notifyInfo.
   */
  public synchronized void onInfo(int info) {
    boolean needLog =
        info == MediaPlayer.MEDIA_INFO_BUFFERING_END || info == MediaPlayer.MEDIA_INFO_BUFFERING_START;
    if (needLog || info
        == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
      // 同一状态重复到来时过滤掉
      Logger.info(TAG,
          "checkBufferListener.onInfo before infoCode =  " + info + " lastInfo = " + lastInfo);
      if (lastInfo == info) return;
      lastInfo = info;
      Logger.info(TAG, "checkBufferListener.onInfo after : " + info);

    }
    notifyInfo(info);

  }

  /**
   * One InfoNotifier is reused, so a posted run delivers whatever infoCode holds when it executes.
   */
  private void notifyInfo(int info) {
    if (infoNotifier == null) {
      infoNotifier = new InfoNotifier();
    }
    infoNotifier.infoCode = info;
    if (HttpRequestUtils.isMainThread()) {
      infoNotifier.run();
    } else {
      videoView.post(infoNotifier);
    }
  }

  class InfoNotifier implements Runnable {

    int infoCode;

    @Override
    public void run() {
      if (onInfoListener != null) {
        // The third argument passed to the listener is always 0.
        onInfoListener.onInfo(mediaPlayer, infoCode, 0);
      }
    }
  }

  class PositionPoller implements Runnable {

    private final long duration;
    private PositionReporter reporter;

    public PositionPoller(long duration) {
      this.duration = duration;
      reporter = new PositionReporter();
    }

    @Override
    public void run() {
      // last starts at 0, so samples 0, 0, 500 give START, a filtered START, then END.
      int last = 0;
      while (true) {
        // The loop ends only when this sleep reports an error or videoView is null.
        boolean errorRet = PlayerUtils.sleepIgnoringInterrupts(duration);
        if (errorRet) {
          break;
        }

        if (!running) continue;

        if (videoView == null) {
          break;
        }

        int currPosition = videoView.getCurrentPosition();
        // The one shared reporter is posted each time, and setPositions overwrites its values,
        // including values from a post that has not run yet.
        videoView.post(reporter.setPositions(currPosition, last));

        last = currPosition;
      }
    }

    class PositionReporter implements Runnable {

      int currPosition;
      int lastPosition;

      @Override
      public void run() {
        // Negative positions produce neither a position callback nor an info code.
        if (currPosition < 0) return;
        Logger.debug(TAG, "currPosition : " + currPosition + " lastPosition : " + lastPosition);

        if (checkBufferListener != null) {
          Logger.info(TAG, "checkBufferListener.currPosition : " + currPosition);
          checkBufferListener.onPosition(currPosition);
        }

        onInfo(lastPosition == currPosition ? MediaPlayer.MEDIA_INFO_BUFFERING_START
            : MediaPlayer.MEDIA_INFO_BUFFERING_END);

      }

      PositionReporter setPositions(int currPosition, int lastPosition) {
        this.currPosition = currPosition;
        this.lastPosition = lastPosition;
        return this;
      }
    }

  }


}
