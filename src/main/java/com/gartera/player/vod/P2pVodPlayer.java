/*
 * Plays a source through a VodDownloader that, through onTaskResume, hands a playable path to the
 * VideoView. Each startPlay releases the previous downloader and creates a new one starting at the
 * requested position, then wires it into the debug overlay. Each new path handed to the VideoView
 * starts counting from zero, so offset records the start or seek point and getCurrentPosition adds
 * it. getDuration takes the larger of the view and downloader durations and, through accumulated,
 * does not shrink within one playback. Mode 100 seeks the VideoView directly and reports its raw
 * position.
 */
package com.gartera.player.vod;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.VideoView;

import com.gartera.download.DownloadSource;
import com.gartera.download.core.DownloadTask;
import com.gartera.download.VodDownloader;
import com.gartera.h.listener.TaskListener;
import com.gartera.util2.GarteraLogger;

public class P2pVodPlayer extends DebugVodPlayer {

    private Context context;

    private VodDownloader download2;

    private VideoView videoView3;

    /**
     * Largest duration returned so far in the current playback. It is reset to 0 by startPlay.
     */
    private long accumulated;

    /**
     * Millisecond position where the currently handed path begins. It is set by startPlay and
     * onSeek.
     */
    private long offset = 0;

    public P2pVodPlayer(Context context) {
        this.context = context;
    }

    @Override
    void startPlay(String path, long position, boolean autoPlay, String s) {
        logError(s + " play:" + path + "\n" + position + "\n" + autoPlay);
        super.startPlay(path, position, autoPlay, s);

        // 新的播放，重置缓存的时长
        accumulated = 0;

        // Only one downloader lives at a time. The old one is released before its replacement is
        // built.
        if (download2 != null) {
            download2.onRelease();
            download2 = null;
        }
        // 进度偏移
        offset = position;
        setUrl(path, getMode());
        download2 = new VodDownloader(context);
        download2.setListener(new P2pListener());
        download2.setSourceUrl(path);
        download2.setSourceType(getMode());
        // The start position is passed through setRetryCount, the same way onSeek passes a new
        // position.
        download2.setRetryCount((int) position);
        download2.onStart();
        setDownload(download2);
    }

    @Override
    public void attachPlayer(@NonNull VideoView videoView) {
        super.attachPlayer(videoView);
        videoView3 = videoView;
        bindPlayer(videoView3);
    }

    @Override
    public long getDuration() {
        long duration = super.getDuration();
        // Until the VideoView is prepared, the base value (0) is returned unchanged and
        // accumulated is left alone.
        if (!isPlaybackActive()) {
            return duration;
        }
        long duration2 = download2 == null ? 0 : download2.getDuration();
        // Prefers the downloader's duration when the view reports 0 or less. For example, with the
        // view at 90000 and the downloader at 120000, the result is 120000.
        if (duration == 0 || duration < duration2) {
            duration = duration2;
        }
        // Keeps the reported duration from shrinking. If accumulated is 120000 and the current
        // value is 100000, this returns 120000.
        if (accumulated > duration) {
            return accumulated;
        }
        accumulated = duration;
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        long currentPosition = super.getCurrentPosition();
        if (!isPlaybackActive()) {
            return currentPosition;
        }
        if (currentPosition == 0) {
            // A view position of 0 is replaced by the downloader's progress. This relies on
            // download2 being non-null while playback is active.
            currentPosition = download2.getProgress();
        } else if (offset + currentPosition >= getDuration()) {
            offset = 0;
        }
        final boolean b = getMode() == 100;
        if (b) {
            // Mode 100 returns the view's own position and ignores the offset arithmetic above.
            return videoView3.getCurrentPosition();
        } else {
            // 获取当前position
            return currentPosition + offset;
        }
    }

    @Override
    public void release() {
        super.release();
        if (download2 == null) {
            return;
        }
        download2.onRelease();
        download2 = null;
    }

    @Override
    public void onSeek(long position) {
        // Seeks are ignored until the VideoView has been prepared.
        if (!isPlaybackActive()) {
            return;
        }
        super.onSeek(position);
        if (download2 == null) {
            return;
        }
        logError("seek:" + position);
        offset = position;
        if (getMode() == 100) {
            videoView3.seekTo((int) position);
        } else {
            // Other modes pause the view and restart the downloader at the new position. Playback
            // continues when onTaskResume delivers the new path.
            videoView3.pause();
            download2.setRetryCount((int) position);
        }
    }

    @Override
    protected void logError(String s) {
        GarteraLogger.info("VodManager_play", s);
    }

    private class P2pListener implements TaskListener {
        @Override
        public void onTaskStart(DownloadTask task) {
            logError("onStart");
            postStateChange(true, "p2p start");
        }

        @Override
        public void onTaskError(DownloadTask task, int what) {
            logError("onError");
        }

        @Override
        public void onTaskResume(DownloadTask task, String path, long position) {
            logError("onSelect:"+ path);
            // Marks the player as playing and clears seekDone, so the end of buffering waits for
            // the VideoView's seek-complete callback.
            P2pVodPlayer.this.setSeeking(false);
            P2pVodPlayer.this.setPlaying(true);
            P2pVodPlayer.this.setBuffering(true);
            videoView3.setVideoURI(Uri.parse(path));
            videoView3.start();
            // cleanUp runs after the view has been given the path and started.
            download2.cleanUp();
        }

        @Override
        public void onTaskProgress(DownloadTask task, int percent, int what, long progress) {
            logError("onBufferingUpdate:" + percent);
        }

        @Override
        public void onItemProgress(DownloadSource source, int position, long progress) {
            logError("onSelectPositionListener");
        }
    }
}
