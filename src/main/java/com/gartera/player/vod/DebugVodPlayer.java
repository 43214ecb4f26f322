/*
 * Adds a full-size debug overlay to a video player that plays through a VideoView, and keeps the
 * overlay supplied with the current URL, the bound VideoView and the downloader. attachView builds
 * the overlay once, and setUrl caches the URL and type so that a later attach can apply them.
 * bindPlayer and setDownload store their references and start two self-rescheduling main-thread
 * tasks. Every 500 ms those tasks push the references into the overlay once both the overlay and
 * the reference exist.
 */
package com.gartera.player.vod;

import android.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.lordara.base.utils.MainThreadScheduler;
import com.gartera.download.VodDownloader;
import com.gartera.ui.debug.VodDebugView;

public abstract class DebugVodPlayer extends VideoViewPlayer {

    private String url;
    private int urlType;
    private ViewGroup container;
    private VodDebugView debugView;
    private VideoView videoView2;

    /**
     * Polls every 500 ms after bindPlayer and hands videoView2 to the overlay on each tick once
     * both are non-null.
     */
    private PlayerTask playerTask = new PlayerTask();

    private DownloadRefreshTask downloadTask = new DownloadRefreshTask();
    private VodDownloader download;

    DebugVodPlayer() {
    }

    @Override
    public void showDebugDialog(FragmentManager fragmentManager) {
        // do nothing
    }

    @Override
    void startAt(long position) {

    }

    @Override
    public void attachView(ViewGroup container) {
        // Ignores a null container, and ignores a second attach while a container is held.
        // detachView clears the field, so attaching again works after a detach.
        if (container == null || this.container != null) {
            return;
        }
        this.container = container;
        this.debugView = new VodDebugView(container.getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        debugView.setLayoutParams(params);
        container.addView(debugView);
        // Applies a URL that setUrl stored before the overlay existed. Both values may still be
        // unset at this point.
        debugView.setUrl(url, urlType);
    }

    @Override
    public boolean detachView() {
        if (container == null) {
            return false;
        }
        // Removes every child of the container, not only the debug overlay. debugView keeps its
        // reference, so the polling tasks keep feeding it.
        container.removeAllViews();
        container = null;
        return true;
    }

    void setUrl(String path, int mode) {
        this.url = path;
        this.urlType = mode;
        // Before attachView the values are only cached, and attachView applies them later.
        if (this.debugView == null) {
            return;
        }
        debugView.setUrl(url, urlType);
    }

    void bindPlayer(VideoView videoView) {
        this.videoView2 = videoView;
        playerTask.scheduleRepeat();
    }

    void setDownload(VodDownloader vodDownloader) {
        this.download = vodDownloader;
        downloadTask.scheduleRepeat();
    }

    private class PlayerTask extends MainThreadScheduler.ActiveRunnable {
        @Override
        protected void onActive() {
            // Reschedules before the null check, so the task keeps polling until the overlay and
            // the VideoView both exist. After that it pushes the player on every tick.
            scheduleRepeat();
            if (debugView == null || videoView2 == null) {
                return;
            }
            debugView.setPlayer(videoView2);
        }

        public void scheduleRepeat() {
            // Removes any pending post first, so repeated calls leave a single scheduled run
            // instead of stacking duplicates.
            cancel();
            MainThreadScheduler.getInstance().postTask(this, 500);
        }

        public void cancel() {
            MainThreadScheduler.getInstance().removeTask(this);
        }
    }

    private class DownloadRefreshTask extends MainThreadScheduler.ActiveRunnable {
        @Override
        protected void onActive() {
            // Same polling pattern as PlayerTask, but it forwards the downloader set by
            // setDownload.
            scheduleRepeat();
            if (debugView == null || download == null) {
                return;
            }
            debugView.setDownload(download);
        }

        public void scheduleRepeat() {
            cancel();
            MainThreadScheduler.getInstance().postTask(this, 500);
        }

        public void cancel() {
            MainThreadScheduler.getInstance().removeTask(this);
        }
    }
}
