/*
 * Drives a VideoView through MediaPlayer callbacks and turns them into VodPlayer state posts and
 * progress reporting. The playing flag gates duration, position, pause and resume. startPlay and
 * stopPlayback set it false, and onPrepared or setPlaying(true) set it true. After preparation,
 * PlayCheckTask polls every 500 ms, or runs at once on the first video size change. Once the
 * position is above zero it applies a pending pause, marks ready, posts end-of-buffering states if
 * a seek is not pending, and starts progress reporting. attachPlayer must run before any method
 * that touches videoView.
 */
package com.gartera.player.vod;

import android.media.MediaPlayer;
import android.os.Build;
import android.support.annotation.NonNull;
import android.widget.VideoView;

import com.cyviria.ppcore.Timer;
import com.lordara.base.utils.MainThreadScheduler;

public abstract class VideoViewPlayer extends VodPlayer<VideoView> {
    private VideoView videoView;
    private PlayerListener listener;

    private boolean playing;

    /**
     * Pending check scheduled by onPrepared. onVideoSizeChanged triggers it early and clears this
     * field.
     */
    private PlayCheckTask playCheckTask;

    @Override
    void startPlay(String path, long position, boolean autoPlay, String s) {
        super.startPlay(path, position, autoPlay, s);

        // A new source resets playing, so duration and position read 0 until onPrepared.
        setPlaying(false);
        // A non-zero start clears seekDone, so the end of buffering waits for onSeekComplete. A
        // start from zero leaves the flag as it was.
        if (position != 0) {
            setBuffering(false);
        }
    }

    @Override
    public void setPaused(boolean pause) {
        super.setPaused(pause);
        // Resuming starts the view. Pausing only records the flag, which PlayCheckTask applies
        // once frames appear.
        if (!pause) {
            videoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }

    public void attachPlayer(@NonNull VideoView videoView) {
        this.videoView = videoView;
        listener = new PlayerListener();
        videoView.setOnCompletionListener(listener);
        videoView.setOnErrorListener(listener);
        videoView.setOnPreparedListener(listener);
        // VideoView.setOnInfoListener exists only from API 17, so older devices get no info
        // events.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setOnInfoListener(listener);
        }
        postStateChange(true, "setPlayer");
    }

    @Override
    public void onSeek(long position) {
        super.onSeek(position);
        postStateChange(true, "onSeek");
    }

    @Override
    public void resume() {
        // Clears the pending pause so PlayCheckTask does not pause again, and starts the view only
        // if it has been prepared.
        paused = false;
        if (playing) {
            videoView.start();
        }
    }

    @Override
    public void pause() {
        // Does nothing before preparation or when already stopped, so no pause state is posted in
        // those cases.
        if (!playing || !videoView.isPlaying()) {
            return;
        }
        videoView.pause();
        postPauseState(true);
    }

    @Override
    public boolean isPlaying2() {
        return playing && videoView.isPlaying();
    }

    @Override
    public long getDuration() {
        return playing ? videoView.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return playing ? videoView.getCurrentPosition() : 0;
    }

    @Override
    void stopPlayback() {
        setPlaying(false);
        super.stopPlayback();
    }

    void setBuffering(boolean b) {
        if (listener != null) {
            listener.setSeekDone(b);
        }
    }

    void setPlaying(boolean b) {
        playing = b;
    }

    boolean isPlaybackActive() {
        return playing;
    }

    private class PlayCheckTask extends MainThreadScheduler.ActiveRunnable {
        @Override
        protected void onActive() {
            // A position of 0 means no playback progress yet, so the check retries in 500 ms.
            if (getCurrentPosition() <= 0) {
                scheduleDelayed();
                return;
            }
            // Consumes a pause requested before frames appeared, pausing only once.
            if (paused) {
                paused = false;
                videoView.pause();
            }
            if (listener != null) {
                listener.setReady(true);
                listener.finishBuffering();
            }
            startProgressTask();
        }

        void scheduleNow() {
            cancel();
            MainThreadScheduler.getInstance().postTask(this, 1);
        }

        /**
         * do it after delayed
         */
        void scheduleDelayed() {
            cancel();
            MainThreadScheduler.getInstance().postTask(this, 500);
        }

        private void cancel() {
            MainThreadScheduler.getInstance().removeTask(this);
        }
    }

    private class PlayerListener implements MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnInfoListener,
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnVideoSizeChangedListener {

        private Timer bufferTimer;

        private boolean ready = false;
        private boolean seekDone = true;
        private StringBuffer log = new StringBuffer();
        private boolean rendering;

        void setSeekDone(boolean b) {
            seekDone = b;
        }

        private void finishBuffering() {
            // Needs both conditions. PlayCheckTask sets ready, and onSeekComplete or
            // setBuffering(true) sets seekDone.
            if (ready && seekDone) {
                postStateChange(false, "add");
                postPauseState(false);
                postPlayState(false);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            VideoViewPlayer.this.stopPlayback();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            VideoViewPlayer.this.stopPlayback();
            // Returning false leaves the error to VideoView's default handling after stopPlayback
            // has already run.
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // 视频准备完成
            mp.setOnSeekCompleteListener(this);
            mp.setOnVideoSizeChangedListener(this);
            // Ready stays false until PlayCheckTask sees real progress.
            setReady(false);
            videoView.start();
            reportProgress(mp.getDuration(), mp.getCurrentPosition());
            setPlaying(true);

            // Each preparation creates a fresh task and replaces the field.
            playCheckTask = new PlayCheckTask();
            playCheckTask.scheduleDelayed();
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // The first size change runs the pending check almost immediately. The listener is
            // then removed, so this happens once per preparation.
            if (playCheckTask != null) {
                playCheckTask.scheduleNow();
                playCheckTask = null;
            } else {
                new PlayCheckTask().scheduleNow();
            }
            mp.setOnVideoSizeChangedListener(null);
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            seekDone = true;
            finishBuffering();
            VideoViewPlayer.this.setSeeking(false);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // 添加此事件的内容才算开始显示
            if (what == 3 || what == 702) {
             rendering = true;
            }
            if (!rendering) {
                return false;
            }
            if (what == 701) {
                postStateChange(true, "701");
                // bufferTimer serves as a marker of an open buffering episode. The extra state
                // post happens only on the first 701 of an episode.
                if (bufferTimer == null) {
                    bufferTimer = new Timer();
                    postStateChange(true, "701 null");
                }
            } else if (what == 3 || what == 702) {
                // Buffering is reported as over only if a 701 opened an episode, and the marker is
                // then cleared.
                if (bufferTimer != null) {
                    postStateChange(false, "701/3");
                    bufferTimer = null;
                }
            }
            return false;
        }

        void setReady(boolean b) {
            ready = b;
        }
    }

}
