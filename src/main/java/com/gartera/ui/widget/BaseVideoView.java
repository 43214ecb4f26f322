/*
 * An abstract SurfaceView that plays one URL at a time through a MediaPlayer it creates and
 * releases. surfaceCreated calls openVideo when a URL is held and isUrlHandled returns false;
 * surfaceDestroyed releases the player and forgets the URL and position. openVideo prepares
 * asynchronously, and the prepared callback starts playback and seeks to any saved position. Info,
 * error and completion callbacks update playState and go through protected hooks that report to an
 * OnVideoViewStateListener. A Handler holding the view weakly forwards messages to the onMessage
 * hook.
 */
package com.gartera.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lordara.base.debug.logger.Logger;
import com.gartera.ui.listener.EmptyListener;
import com.gartera.ui.listener.OnCompleteListener;
import com.gartera.ui.listener.OnVideoViewStateListener;

import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class BaseVideoView extends SurfaceView {
    protected long timeOut = 15 * 1000;
    protected int bufferSize = 30;
    protected byte buffer[] = new byte[1];
    protected MediaPlayer mediaPlayer = null;
    // internal states
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    /**
     * Goes from IDLE to PREPARING in openVideo, then to PREPARED and PLAYING in onPrepared, and on
     * to PLAYBACK_COMPLETED or ERROR from the callbacks. releasePlayer sets it back to IDLE.
     */
    private int playState = STATE_IDLE;
    private SurfaceHolder surfaceHolder = null;
    private String playUrl = null;
    /**
     * Milliseconds handed to seekTo once prepared; 0 means start from the beginning.
     */
    private int seekPosition = 0;
    /**
     * False until the first BUFFERING_END after a player opens; onMediaInfo uses it to tell the
     * first buffering cycle from later ones.
     */
    private boolean buffering = false;
    private Context context;
    private EmptyListener downloadListener;
    private OnCompleteListener seekListener;
    private Handler handler;
    private OnVideoViewStateListener playerListener;

    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (isBufferingEnabled()) {
                log("onBufferingUpdate");
            }
        }
    };
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            notifySeekComplete();
        }
    };
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            log("onPrepared");
            playState = STATE_PREPARED;
            // Playback starts before the seek, and PLAYING is set without waiting for the seek to
            // finish; its completion reaches seekListener through notifySeekComplete.
            mediaPlayer.start();
            playState = STATE_PLAYING;
            if (seekPosition > 0) {
                mediaPlayer.seekTo(seekPosition);
            }
        }
    };
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            playState = STATE_PLAYBACK_COMPLETED;
            onPlayCompleted();
        }
    };
    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int arg1, int arg2) {
            BaseVideoView.this.onMediaInfo(arg1, arg2);
            // Returning false tells MediaPlayer the info was not handled; the hook's own result is
            // not used.
            return false;
        }
    };
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            playState = STATE_ERROR;
            log("OnErrorListener what:" + what);
            BaseVideoView.this.onMediaError(what, extra);
            // Returning false makes MediaPlayer also invoke the completion listener, so after an
            // error playState ends as PLAYBACK_COMPLETED and onPlayCompleted runs after
            // onMediaError.
            return false;
        }
    };
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            log("onVideoSizeChanged");
        }
    };
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            log("surfaceCreated:" + playUrl);
            log("surfaceCreated:" + seekPosition);
            surfaceHolder = holder;
            // Opens only a non-empty URL that isUrlHandled has not claimed, using the saved
            // position.
            if (playUrl != null && !playUrl.equals("") &&
                    !isUrlHandled(playUrl)) {
                openVideo(playUrl, seekPosition);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            log("surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            log("surfaceDestroyed");
            // The player can no longer draw, so it is released. The URL and position are cleared
            // with it, so a later surfaceCreated finds nothing to reopen.
            surfaceHolder = null;
            stopPlayback();
        }
    };

    public BaseVideoView(Context context) {
        super(context);
        init(context);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context);
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public int getCurrentPosition() {
        // The player is queried only in PREPARED, PLAYING or PLAYBACK_COMPLETED; in every other
        // state, or with no player, the result is 0.
        if (canPlay()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (canPlay()) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public void setDownloadListener(EmptyListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setPlayerListener(OnVideoViewStateListener playerListener) {
        this.playerListener = playerListener;
    }

    public void stopPlayback() {
        releasePlayer();
    }

    private void init(Context context) {
        this.context = context;
        getHolder().addCallback(surfaceCallback);
        // Bound to the looper of the thread that constructs the view, and holds the view only
        // weakly.
        handler = new ViewHandler(this);
        owner = this;
        playState = STATE_IDLE;
    }

    private boolean canPlay() {
        return mediaPlayer != null &&
                playState != STATE_ERROR &&
                playState != STATE_IDLE &&
                playState != STATE_PREPARING;
    }

    private void openVideo(String url, int savedPosition) {
        log("play: " + url);
        // Releasing first also clears the URL and position, so the next two lines must set them
        // again.
        releasePlayer();
        playUrl = url;
        this.seekPosition = savedPosition;
        // Without a surface the URL and position stay stored, and nothing is opened yet.
        if (surfaceHolder == null) {
            return;
        }
        // An empty URL reports onPrepare and creates no player.
        if (url == null || url.equals("")) {
            if (this.playerListener != null)
                playerListener.onPrepare(owner);
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDisplay(surfaceHolder);

            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            // Reset for each player, so onMediaInfo treats the next BUFFERING_END as the first.
            buffering = false;
            mediaPlayer.setDataSource(context, uri);
            // prepareAsync() does not block the calling thread
            mediaPlayer.prepareAsync();
            // Keeps canPlay false until onPrepared moves the state on.
            playState = STATE_PREPARING;

        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            log("try catch :" + e.toString());
            // A failure during setup leaves the state at ERROR, so canPlay stays false.
            playState = STATE_ERROR;
            e.printStackTrace();
        }

    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    private void notifySeekComplete() {
        if (seekListener != null) {
            seekListener.onComplete();
        }
    }

    public OnCompleteListener getSeekListener() {
        return seekListener;
    }

    public void setSeekListener(OnCompleteListener seekListener) {
        this.seekListener = seekListener;
    }

    /**
     * The base version reports onPause to the listener; the completion listener does not read the
     * returned value.
     */
    protected boolean onPlayCompleted() {
        log("onMediaPlayerCompletion");
        if (playerListener != null)
            playerListener.onPause(owner);
        return true;
    }

    // maps player info events to listener callbacks
    protected boolean onMediaInfo(int arg1, int arg2) {
        // Example after opening: BUFFERING_START reports onRelease, and the first BUFFERING_END
        // sets buffering and reports onStart. A later START then reports onResume and a later END
        // reports onStop. VIDEO_RENDERING_START reports onStart each time it arrives.
        switch (arg1) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                log("onMediaPlayerInfo ---------701");
                if (buffering) {
                    if (playerListener != null)
                        playerListener.onResume(owner);
                } else {
                    if (playerListener != null)
                        playerListener.onRelease(owner);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                log("onMediaPlayerInfo ---------702");
                if (!buffering) {
                    buffering = true;
                    if (playerListener != null)
                        playerListener.onStart(owner);
                } else {
                    if (playerListener != null)
                        playerListener.onStop(owner);
                }
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                log("onMediaPlayerInfo ---------3");
                if (playerListener != null)
                    playerListener.onStart(owner);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The base version reports onPrepare for any error, the same callback openVideo uses for an
     * empty URL.
     */
    protected boolean onMediaError(int arg1, int arg2) {
        if (playerListener != null)
            playerListener.onPrepare(owner);
        return true;
    }

    /**
     * Set to this in init; it is the view passed to every listener callback.
     */
    private BaseVideoView owner;

    /**
     * Also works with no player: it still resets state, URL and position, which openVideo relies
     * on before each open.
     */
    protected void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playState = STATE_IDLE;
        playUrl = null;
        seekPosition = 0;
    }

    /**
     * Returning true stops surfaceCreated from opening the URL with the MediaPlayer.
     */
    protected abstract boolean isUrlHandled(String url);

    /**
     * Empty hook for messages delivered through the view's Handler.
     */
    protected void onMessage(Message msg) {
    }

    /**
     * Subclasses return false to silence the buffering-update log.
     */
    protected boolean isBufferingEnabled() {
        return true;
    }

    protected void log(String s) {
        // Concatenating with "" turns a null message into the text "null".
        Logger.error("BaseVideoView", "" + s);
    }

    static class ViewHandler extends Handler {
        /**
         * Weak so a pending message does not keep a discarded view alive; messages that arrive
         * after the view is collected are dropped.
         */
        private final WeakReference<BaseVideoView> viewRef;

        public ViewHandler(BaseVideoView theView) {
            viewRef = new WeakReference<>(theView);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef.get() == null) {
                return;
            }
            viewRef.get().onMessage(msg);
        }
    }

}
