/*
 * Runs VideoView playback through a VcController, which serves the source and supplies debug UI.
 * attachPlayer creates the controller, so it must run before startPlay, onSeek, showDebugDialog,
 * release or startAt. Source failures reported by the controller return through onFailure, which
 * stops playback.
 */
package com.gartera.player.vod;

import android.app.FragmentManager;
import android.support.annotation.NonNull;
import android.widget.VideoView;

public class VcVodPlayer extends VideoViewPlayer implements VcController.ErrorListener {

    private VcController nController;

    @Override
    void startPlay(String path, long position, boolean autoPlay, String s) {
        super.startPlay(path, position, autoPlay, s);
        // Uses the path just stored by the base startPlay.
        nController.play((int) position, getPath());
    }

    @Override
    public void attachPlayer(@NonNull VideoView videoView) {
        // The controller exists before the base attach installs the MediaPlayer listeners and
        // posts the buffering state.
        nController = new VcController(videoView);
        nController.setErrorListener(this);
        super.attachPlayer(videoView);
    }

    @Override
    public void onSeek(long position) {
        super.onSeek(position);
        nController.seekTo((int) position);
    }

    @Override
    public void showDebugDialog(FragmentManager fragmentManager) {
        nController.showDebug(fragmentManager);
    }

    @Override
    public void release() {
        super.release();
        // Releases the controller's server and clears its view. Playing again requires a new
        // attachPlayer.
        nController.onFailure();
    }

    @Override
    void startAt(long position) {
        nController.play((int) position, getPath());
    }

    @Override
    public void onFailure() {
        stopPlayback();
    }
}
