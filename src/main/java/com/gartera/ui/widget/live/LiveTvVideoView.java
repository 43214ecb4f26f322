/*
 * Plays a live stream URL with Android MediaPlayer on this SurfaceView and replays it when
 * playback stalls. playUrl stores the URL but builds a player only once the surface exists.
 * surfaceCreated replays a stored URL and starts a one-second check loop through a weakly held
 * handler; surfaceDestroyed stops that loop and releases the player. Player callbacks and the
 * check loop share the first-frame, active, last-position and stall-timer state, and they report
 * timing and buffering to the OnPlayerEventListener. Accessors expose elapsed time, position,
 * duration, the last info code and the buffer percent.
 */
package com.gartera.ui.widget.live;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyviria.ppcore.Timer;
import com.gartera.bean.event.ControlLiveLoadAdEvent;
import com.gartera.config.SystemConfig;
import com.gartera.ui.listener.OnPlayerEventListener;
import com.gartera.util2.GarteraLogger;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class LiveTvVideoView extends SurfaceView {
    /**
     * The what value of the repeating stall-check message.
     */
    private static int progressCheckMessage = 1;
    private SurfaceHolder surfaceHolder = null;
    private MediaPlayer mediaPlayer = null;
    private WeakHandler handler;
    private int bufferPercent;
    /**
     * Created anew by each playUrl call that reaches player creation; getTime reads it.
     */
    private Timer playTimer;

    /**
     * Set by the first buffering-end or rendering-start info after a playUrl. Stall checks wait
     * for it.
     */
    private boolean firstFrameShown = false;
    /**
     * True from player creation until an error, surface loss or stopPlayback; stall handling runs
     * only while it is true.
     */
    private boolean playbackActive = false;

    /**
     * Holds only the buffering-start, buffering-end or rendering-start code; it is reset to 0 for
     * each new play.
     */
    private int lastInfoCode = 0;
    /**
     * Player position seen at the previous check; an unchanged value means playback has not
     * advanced.
     */
    private int lastPosition = 0;
    /**
     * Non-null while a stall or buffering period is being timed. Its creation and clearing are
     * paired with onStart and onStop on the listener.
     */
    private Timer stallTimer;
    private String url;
    private Context context;
    private OnPlayerEventListener viewListener;

    public LiveTvVideoView(Context context) {
        super(context);
        initView(context);
    }

    public LiveTvVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public LiveTvVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OnPlayerEventListener getVideoViewListener() {
        return viewListener;
    }

    private void initView(Context context) {
        this.context = context;
        handler = new WeakHandler(this);
        getHolder().addCallback(surfaceCallback);
    }

    /**
     * Holds the view weakly, so pending delayed messages do not keep it alive. Once the view is
     * collected, messages are dropped and the loop is not rescheduled.
     */
    static class WeakHandler extends Handler {
        private final WeakReference<LiveTvVideoView> viewRef;

        WeakHandler(LiveTvVideoView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef.get() == null) {
                return;
            }
            viewRef.get().handleTimerMessage(msg);
        }
    }

    /**
     * Each check schedules the next one 1000 ms later, so the loop keeps running until the
     * messages are removed.
     */
    private void handleTimerMessage(Message msg) {
        if (msg.what == progressCheckMessage) {
            checkPlaybackStall();
            handler.sendEmptyMessageDelayed(progressCheckMessage, 1000);
        }
    }

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceHolder = holder;
            // A URL given before the surface existed is played now.
            if (url != null) {
                playUrl(url);
            }
            // Starts the one-second stall-check loop for this surface.
            handler.sendEmptyMessageDelayed(progressCheckMessage, 1000);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Clearing the holder makes later playUrl calls only store the URL. releasePlayer also
            // clears the stored URL, so the next surface plays nothing until playUrl is called
            // again.
            surfaceHolder = null;
            playbackActive = false;
            handler.removeMessages(progressCheckMessage);
            releasePlayer();
        }
    };

    // Restarts playback when the position has not advanced for more than 10 seconds
    private void checkPlaybackStall() {
        if (!firstFrameShown) {
            return;
        }
        if (!playbackActive) {
            return;
        }
        if (mediaPlayer == null) {
            return;
        }
        int now = mediaPlayer.getCurrentPosition();
        // The first 5000 ms of position are not checked.
        if (now < 5000) {
            return;
        }
        if (!mediaPlayer.isPlaying()) {
            return;
        }

        // Progress ends a timed stall with onStop and records the new position. For example,
        // readings of 8000 then 9000 ms clear the timer.
        if (lastPosition != now) {
            if (stallTimer != null) {
                if (viewListener != null) {
                    viewListener.onStop();
                }
                stallTimer = null;
            }
            lastPosition = now;
            return;
        }

        // The first unchanged reading starts the timer and reports onStart. Later unchanged
        // readings replay once the timer exceeds 10000. The argument is read from the field before
        // releasePlayer clears it, so the same URL is replayed.
        if (stallTimer == null) {
            stallTimer = new Timer();
            if (viewListener != null) {
                viewListener.onStart();
            }
        } else {
            if (stallTimer.getTime() > 10000) {
                GarteraLogger.error("LiveTvVideoView", "time::" + stallTimer.getTime());
                playUrl(url);
            }
        }
    }

    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer player, int i) {
            logDebug("onBufferingUpdate:" + i);
        }
    };

    /**
     * Info callback that marks the first frame, times buffering as a stall, and records the last
     * state code.
     */
    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer player, int i, int i1) {
            logDebug("onInfo");
            if (i == MediaPlayer.MEDIA_INFO_BUFFERING_END || i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                // Only the first frame of a play reports the elapsed time through
                // onDurationChanged and posts ControlLiveLoadAdEvent(false).
                if (!firstFrameShown) {
                    if (viewListener != null) {
                        viewListener.onDurationChanged(getTime());
                    }
                    EventBus.getDefault().post(new ControlLiveLoadAdEvent(false));
                }
                firstFrameShown = true;
            }
            if (viewListener != null) {
                viewListener.onPlayStateChanged(i, firstFrameShown, getTime());
            }
            // Once the first frame has shown, buffering start begins a stall timer (onStart only
            // if the player is playing), and buffering end or rendering start clears it with
            // onStop.
            if (firstFrameShown && playbackActive) {
                if (i == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    if (stallTimer == null) {
                        stallTimer = new Timer();
                        if (viewListener != null && player.isPlaying()) {
                            viewListener.onStart();
                        }
                    }
                } else if (i == MediaPlayer.MEDIA_INFO_BUFFERING_END || i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    if (stallTimer != null) {
                        if (viewListener != null) {
                            viewListener.onStop();
                        }
                        stallTimer = null;
                    }
                }
            }
            if (i == MediaPlayer.MEDIA_INFO_BUFFERING_START || i == MediaPlayer.MEDIA_INFO_BUFFERING_END
                    || i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                lastInfoCode = i;
            }
            return false;
        }
    };

    /**
     * Playback starts as soon as preparation finishes, and the time elapsed since playUrl is
     * reported through onBufferChanged.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            logDebug("onPrepared");
            player.start();
            if (viewListener != null) {
                viewListener.onBufferChanged(getTime());
            }
        }
    };

    /**
     * Stores the latest buffering percent for getBufferPercentage.
     */
    private MediaPlayer.OnBufferingUpdateListener bufferPercentListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer player, int i) {
            bufferPercent = i;
        }
    };

    /**
     * Marks playback inactive, which stops stall checks, and passes the error code to onSelect.
     * Returning false makes MediaPlayer call the completion listener next.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer player, int i, int i1) {
            logDebug("onError");
            playbackActive = false;
            if (viewListener != null) {
                viewListener.onSelect(i);
            }
            return false;
        }
    };

    /**
     * Hands the finished player to onMediaPlayerReady.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            if (viewListener != null) {
                viewListener.onMediaPlayerReady(player);
            }
        }
    };
    /**
     * Forwards the new video width and height with the elapsed time to onProgress.
     */
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer player, int i, int i1) {
            if (viewListener != null) {
                viewListener.onProgress(i, i1, getTime());
            }
        }
    };

    public void playUrl(String url) {
        // A null or empty URL returns early and leaves any current player running.
        if (url == null || url.equals("")) {
            Log.e("LiveTvVideoView", "url is null");
            return;
        }
        // Releasing must come before storing the URL, because releasePlayer clears the field.
        releasePlayer();
        this.url = url;
        // Without a surface, only the URL is kept; surfaceCreated plays it later.
        if (surfaceHolder == null) {
            return;
        }
        Uri uri = Uri.parse(url);

        // Resets the per-play state, so the first-frame, stall and position logic start fresh for
        // this stream.
        this.firstFrameShown = false;
        this.playTimer = new Timer();
        this.lastInfoCode = 0;
        this.playbackActive = true;
        this.lastPosition = 0;

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDisplay(surfaceHolder);

        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferPercentListener);
        // Exceptions from setting the source or starting async preparation are printed and not
        // rethrown.
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only clears the active flag: the player keeps running, but stall checks and buffering timing
     * stop.
     */
    public void stopPlayback() {
        playbackActive = false;
    }

    public void releasePlayer() {
        // Measures how long stopping and releasing take and reports it through onSeek. The report
        // is made even with no player, when the time is near 0.
        long time = SystemClock.uptimeMillis();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (viewListener != null) {
            viewListener.onSeek(SystemClock.uptimeMillis() - time);
        }
        // Clearing the URL means surfaceCreated will not replay it.
        url = null;
    }

    public int getCurInfo() {
        return lastInfoCode;
    }

    /**
     * Returns 0 until a play has reached player creation.
     */
    public long getTime() {
        if (playTimer != null) {
            return playTimer.getTime();
        }
        return 0;
    }

    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public void setVideoViewListener(OnPlayerEventListener httpViewListener) {
        this.viewListener = httpViewListener;
    }

    public int getBufferPercentage() {
        return bufferPercent;
    }

    /**
     * Picks the logger from the version code. For example, 300 (remainder 0 modulo 100) goes to
     * Log.i, while 301 goes to GarteraLogger.
     */
    private void logDebug(String msg) {
        int nowVersionCode = SystemConfig.getInstance().getNowVersionCode();
        if (nowVersionCode % 100 == 0) {
            Log.i("LiveTvVideoView", msg);
        } else {
            GarteraLogger.info("LiveTvVideoView", msg);
        }
    }
}
