/*
 * Connects a VideoView to a VcServer. play starts the server with this object as its listener,
 * adds the resource and points the view at the URL the server creates. The VcListener methods
 * answer playback queries from the view's state. onM3u8Error forwards to the registered
 * ErrorListener. onFailure releases the server and the progress helper and clears the view, after
 * which play, seekTo and the stat getters return early or return zeros.
 */
package com.gartera.player.vod;

import android.app.FragmentManager;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.VideoView;

import com.zalnotix.vc.VcContext;
import com.zalnotix.vc.VcListener;
import com.zalnotix.vc.VcServer;
import com.zalnotix.vc.ui.DebugDialog;
import com.zalnotix.vc.util.DefaultProgressUtil;
import com.zalnotix.vc.util.LogUtil;

/**
 * VC 控制器
 */
public class VcController implements VcListener {

    private boolean bufferLoading = false;
    
    private boolean loaded = false;
    
    private int startPosition = 0;
    
    private boolean debugMode = false;
    
    private long startTime;

    private VideoView videoView;

    private VcServer server;

    private DefaultProgressUtil progressUtil;

    private ErrorListener errorListener;

    VcController(VideoView videoView) {
        this.videoView = videoView;
        this.server = new VcServer();
        // Sets the player version on the shared VcContext each time a controller is constructed.
        VcContext.INSTANCE.setPlayerVersion(0);
        progressUtil = new DefaultProgressUtil();
    }

    void play(int startPosition, String resource) {
        // Both are null after onFailure, so a released controller cannot be restarted.
        if (videoView == null || server == null) {
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        // The resource is added and the view's URI set only when execute accepts this listener.
        if (server.execute(this)) {
            loaded = true;
            this.startPosition = startPosition;
            server.appendResource(resource);
            videoView.setVideoURI(Uri.parse(server.createPlayUrl()));
        }
    }

    void seekTo(int position) {
        if (videoView == null) {
            return;
        }
        // Every seek switches debugMode on.
        setDebugMode(true);
        videoView.seekTo(position);
    }

    void showDebug(FragmentManager fm) {
        DebugDialog dialog = VcContext.INSTANCE.getDebugDialog();
        // Skips showing when there is no dialog or it is already added to a fragment manager.
        if (dialog != null && !dialog.isAdded()) {
            dialog.show(fm, "NativeController");
        }
    }

    void onFailure() {
        if (server != null) {
            server.release();
        }
        server = null;
        videoView = null;
        if (progressUtil != null) {
            progressUtil.destroy();
            progressUtil = null;
        }
    }

    @Override
    public long getRunPlayDuration() {
        // Both run and total durations report the view's current position, or 0 after release.
        return videoView == null ? 0 : videoView.getCurrentPosition();
    }

    @Override
    public long getTotalPlayDuration() {
        return videoView == null ? 0 : videoView.getCurrentPosition();
    }

    @Override
    public long getBufferedDuration() {
        // Reports nothing while the view is not playing.
        if (videoView == null || !videoView.isPlaying()) {
            return 0;
        }
        int duration = videoView.getDuration();
        int percent = videoView.getBufferPercentage();
        int currentPosition = videoView.getCurrentPosition();
        // A full buffer that has not reached the end counts as 0 buffered.
        if (percent == 100 && duration != currentPosition) {
            return 0;
        }
        // Buffered-ahead time is the buffered fraction of the duration minus the current position.
        // For example, duration 100000, 40 percent and position 30000 give 10000. The result is
        // clamped at 0.
        return Math.max(0, duration * percent / 100 - currentPosition);
    }

    @Override
    public int getTotalBufCount() {
        return 0;
    }

    @Override
    public long getTotalBufDuration() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public boolean isBufferLoading() {
        return bufferLoading;
    }

    @Override
    public void onM3u8Error(String originUrl) {
        LogUtil.e("NativeController", "VC源请求资源： " + originUrl + " 失败");
        if (errorListener != null) {
            // In this package VcVodPlayer is the listener, and it stops playback on failure.
            errorListener.onFailure();
        }
    }

    void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    interface ErrorListener {
        void onFailure();
    }

}
