/*
 * Adapts an ExoPlayer wrapper to the VodPlayer contract. Pause, resume, seek and play requests go
 * to the wrapper. The wrapper's numeric events and its prepare, complete and error callbacks
 * become VodPlayer buffer, pause and play state posts and progress reporting. setPlayer must
 * supply a player before pause, resume, startPlay, isPlaying2, release or startAt, because these
 * dereference it without a null check. wasPlaying links onPause, which pauses a running player, to
 * setPaused, which can restart it.
 */
package com.gartera.player.vod;

import android.app.FragmentManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.gartera.bean.event.vod.VodErrorEvent;
import com.zalnotix.player.EventListener;
import com.zalnotix.player.ExoPlayer;

import de.greenrobot.event.EventBus;

public class ExoVodPlayer extends VodPlayer<ExoPlayer> {

    private ExoPlayer player;

    /**
     * Set only by onPause when it actually paused a playing player. setPaused reads it and clears
     * it.
     */
    private boolean wasPlaying;

    public void setPlayer(@Nullable ExoPlayer player) {
        this.player = player;
        if (this.player != null) {
            // Each non-null call registers a new listener on the given player.
            this.player.addEventListener(new ExoEventListener());
        }
    }

    @Override
    public void onSeek(long position) {
        super.onSeek(position);
        if (player != null) {
            player.seekTo(position);
        }
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void resume() {
        player.start();
    }

    @Override
    public void startPlay(String path, long position, boolean autoPlay, String s) {
        // The base call posts the start event, stops progress reporting and stores the path, which
        // startAt later reads through getPath.
        super.startPlay(path, position, autoPlay, s);
        player.setVideoPath(path, position, autoPlay);
    }

    @Override
    public void showDebugDialog(FragmentManager fragmentManager) {
        if (player != null) {
            player.showDebugDialog(fragmentManager);
        }
    }

    @Override
    public long getDuration() {
        return (player == null) ? 0 : player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return (player == null) ? 0 : player.getCurrentPosition();
    }

    @Override
    public boolean isPlaying2() {
        return player.isPlaying();
    }

    @Override
    public void setPaused(boolean pause) {
        super.setPaused(pause);
        // Restarts only if onPause had paused the player and it is still not playing. The flag is
        // cleared inside this branch, so setPaused(true) discards the pending restart.
        if (wasPlaying && player != null && !player.isPlaying()) {
            wasPlaying = false;
            if (!pause) {
                player.start();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records that playback was running so a later setPaused(false) can restore it. A player
        // that was already stopped stays stopped.
        if (player != null && player.isPlaying()) {
            wasPlaying = true;
            player.pause();
        }
    }

    @Override
    public void release() {
        // The base release stops the progress task and unregisters from EventBus. After this the
        // player field is null, so only the null-checked getters stay usable.
        super.release();
        player.release();
        player = null;
    }

    @Override
    void startAt(long position) {
        // Reopens the path saved by startPlay at the given position. onError uses this to resume
        // from where playback failed.
        player.setVideoPath(getPath(), position);
    }

    private class ExoEventListener implements EventListener {
        @Override
        public void onEvent(int event, long... params) {
            // Each code maps to the label logged in its case. Codes not listed fall through and
            // are ignored.
            switch (event) {
                case 107: {
                    logError("9 CLICK_ENTER_PAUSE");
                    postBufferState(true);
                    break;
                }

                case 106: {
                    logError("8 CLICK_ENTER_START");
                    postPauseState(false);
                    postBufferState(false);
                    break;
                }
                case 109: {
                    logError("4  CODE_CLICK_DOWN");
                    break;
                }
                case 108: {
                    logError("3 CODE_CLICK_UP");
                    break;
                }

                case 105: {
                    logError("2 BUFFER_END");
                    setSeeking(false);
                    postPauseState(false);
                    postStateChange(false, "BUFFER_END");
                    break;
                }
                case 104: {
                    logError("1 BUFFER_START");
                    postPauseState(true);
                    postStateChange(true, "BUFFER_START");
                    break;
                }

                case 102: {
                    // Reads params[1], so event 102 relies on the wrapper sending at least two
                    // values.
                    logError("5  SEEKING:" + params[1]);
                    break;
                }
                case 103: {
                    logError("6 SEEK_STOP");
                    // Clears the seeking flag so ProgressTask resumes reporting, and posts the
                    // pause state as true.
                    setSeeking(false);
                    postPauseState(true);
                    break;
                }

            }
        }

        @Override
        public void onPrepared() {
            // Starts the one-second progress task and sends one immediate report, so listeners get
            // a duration before the first tick.
            startProgressTask();
            reportProgress(player.getDuration(), player.getCurrentPosition());
            postPauseState(false);
            postPlayState(false);
            logError("12 onPrepared");
        }

        @Override
        public void onCompleted(long currentPosition, long duration) {
            // stopPlayback in the base class also stops the progress task and calls
            // VodSelectManager's next().
            stopProgressTask();
            logError("13 onCompleted");
            postPauseState(true);
            stopPlayback();
        }

        @Override
        public void onError(long currentPosition, int errorCode, String msg, ExoPlaybackException throwable) {
            String contentErro = "currentPosition:" + currentPosition +
                    "\nerrorCode:" + errorCode + "\nthrowable:" + throwable
                    + "\nmsg:" + msg;
            Log.e("VC_PROJECT", contentErro);
            Log.e("VC_TEST", contentErro);
            postPlayState(false);
            stopProgressTask();
            // Code -1 posts VodErrorEvent(4100). VodPlayer's own subscriber receives it, marks the
            // player errored and pauses. Any other code retries in place, for example an error at
            // 65000 ms with code 2 calls startAt(65000).
            if (errorCode == -1) {
                EventBus.getDefault().post(new VodErrorEvent(4100));
                return;
            }
            startAt(currentPosition);
        }
    }
}
