/*
 * Drives the download side of one video's playback. The constructor creates a playlist cache,
 * string pool, host pool and stage checker. start builds a playlist fetcher and a segment
 * downloader that share those objects and call back into this class, which forwards the callbacks
 * to the VcListener and CompletionListener the caller set. release marks the client released,
 * clears the shared state and stops both workers; after that, start and the getters return early.
 */
package com.zalnotix.vd.player;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.zalnotix.loader.bean.Authority;
import com.zalnotix.vd.VcListener;
import com.zalnotix.vd.bean.DownloadBean;
import com.zalnotix.vd.a.pool.TsSource;
import com.zalnotix.vd.player.m3u8.M3u8Source;
import com.zalnotix.vd.a.proxy.M3u8SourceProxy;
import com.zalnotix.vd.util.LogUtil;

import java.util.List;

public class PlayerClient implements M3u8SourceProxy.SegmentListener, TsSource.BufferCallback {

    private PlaylistCache playlist;
    private StringPool strings;
    private HostPool hostPool;
    private StageChecker stageChecker;
    private M3u8Source fetcher;
    private TsSource downloader;
    private String url;
    /**
     * Volatile because start and the getters read it without holding the lock.
     */
    private volatile boolean released = false;
    private VcListener listener;
    private PlayerClient.CompletionListener completionListener;

    public PlayerClient(@NonNull String url) {
        LogUtil.d("PlayerClient", "创建视频: " + url + " 的下载器");
        playlist = new PlaylistCache();
        strings = new StringPool();
        hostPool = new HostPool();
        stageChecker = new StageChecker();
        this.url = url;
    }

    /**
     * The flag is set first so that a later start returns early. Stopping runs under the same lock
     * start holds while creating the workers, so the two steps do not interleave.
     */
    public void release() {
        released = true;
        playlist.clear();
        strings.clear();
        hostPool.clear();
        stageChecker.resetAll();
        synchronized (this) {
            if (fetcher != null) {
                fetcher.stop();
            }
            if (downloader != null) {
                downloader.stop();
            }
        }
    }

    /**
     * Workers are created only once per client; later calls just offer another url to the existing
     * fetcher, and that offer happens outside the lock.
     */
    public void start(@NonNull String url) {
        if (released) {
            return;
        }
        synchronized (this) {
            if (fetcher == null) {
                fetcher = new M3u8SourceProxy(playlist, strings, hostPool, stageChecker, this);
            }
            if (downloader == null) {
                downloader = new TsSource(playlist, strings, hostPool, stageChecker, this);
            }
        }
        fetcher.offerUrl(url);
    }

    public String getM3u8Url() {
        if (released || fetcher == null || downloader == null) {
            return null;
        }
        // Answers only once both workers exist; the string comes from the fetcher's takeUrl with
        // 0.
        return fetcher.takeUrl(0);
    }

    public DownloadBean getDownloadBean(String fileId) {
        if (released || downloader == null) {
            return null;
        }
        return downloader.getSegment(fileId);
    }

    /**
     * Clears the stage checker's waiting flag, after which isStalled returns false.
     */
    public void resumeStage() {
        StageChecker checker = stageChecker;
        if (checker != null) {
            checker.clearWaiting();
        }
    }

    public void onUriChanged(Uri uri) {
        if (downloader != null) {
            downloader.onSegmentLoaded(uri);
        }
    }

    public void setListener(@NonNull VcListener listener) {
        this.listener = listener;
    }

    public void setCompletionListener(@NonNull PlayerClient.CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public List<Authority> getAuthorities() {
        return downloader == null ? null : downloader.getAllAuthorities();
    }

    public List<Authority> getBackupAuthorities() {
        return downloader == null ? null : downloader.getRunningAuthorities();
    }

    /**
     * Passes the file id from the fetcher's segment callback straight to the listener's
     * onM3u8Error.
     */
    @Override
    public void onSegment(String fileId) {
        VcListener listener = this.listener;
        if (listener != null) {
            listener.onM3u8Error(fileId);
        }
    }

    /**
     * Falls back to 0 buffered time, and to not buffering, when no listener has been set.
     */
    @Override
    public long getBufferedDuration() {
        VcListener listener = this.listener;
        return listener == null ? 0 : listener.getBufferedDuration();
    }

    @Override
    public boolean isBuffering() {
        VcListener listener = this.listener;
        return listener != null && listener.isBufferLoading();
    }

    @Override
    public void onBufferDrained() {
        CompletionListener completionListener = this.completionListener;
        if (completionListener != null) {
            completionListener.onReady();
        }
    }

    /**
     * Returns 0 until start has created the downloader.
     */
    public long getBufferedAt(long position) {
        return downloader == null ? 0 : downloader.computeBuffered(position);
    }

    public interface CompletionListener {
        void onReady();
    }

}
