/*
 * Ties one video's download parts together. The constructor builds a PlaylistCache, UrlIndexPool,
 * HostPool and StageChecker. start() creates a DefaultM3u8SourceProxy and a TsSource on first use;
 * both share those four objects and report back to this instance. Most public methods delegate to
 * the TsSource and return null or 0 until start() has run. release() sets a flag that makes
 * start() and the playlist and bean getters return early, clears the shared state and stops both
 * workers.
 */
package com.zalnotix.vc.player;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.zalnotix.loader.bean.Authority;
import com.zalnotix.vc.VcListener;
import com.zalnotix.vc.bean.DownloadBean;
import com.zalnotix.vc.stage.source.DefaultM3u8SourceProxy;
import com.zalnotix.vc.stage.source.M3u8SourceProxy;
import com.zalnotix.vc.ts.TsSource;
import com.zalnotix.vc.util.LogUtil;

import java.io.InputStream;
import java.util.List;

/**
 * 启动顺序：
 * <p>
 * 1，new PlayerClient()
 * 2，setListener()
 * 3，start()
 */
public class PlayerClient implements DefaultM3u8SourceProxy.SegmentFailureListener, TsSource.PlayerCallback {

    private String videoId;
    private VcListener listener;
    private PlaylistCache playlistCache;
    private UrlIndexPool urlIndexPool;
    private HostPool hostPool;
    private StageChecker reporter;

    private PlayerCallback callback;
    /**
     * Never reset, so a released client cannot start again; volatile because release and start may
     * run on different threads.
     */
    private volatile boolean released = false;
    private M3u8SourceProxy cdnDownloader;
    private TsSource loader;

    public interface PlayerCallback {

        void onPlayerReady();

    }

    public PlayerClient(@NonNull String videoId) {
        LogUtil.d("PlayerClient", "创建视频: " + videoId + " 的下载器");
        playlistCache = new PlaylistCache();
        urlIndexPool = new UrlIndexPool();
        hostPool = new HostPool();
        reporter = new StageChecker();
        this.videoId = videoId;
    }

    public void release() {
        released = true;
        playlistCache.clear();
        urlIndexPool.clear();
        hostPool.clear();
        reporter.reset();
        synchronized (this) {
            if (cdnDownloader != null) {
                cdnDownloader.stop();
            }
            if (loader != null) {
                loader.stop();
            }
        }
    }

    public void start(@NonNull String sourceUrl) {
        if (released) {
            return;
        }
        synchronized (this) {
            if (cdnDownloader == null) {
                // Each worker is created once; later start() calls only enqueue another source URL
                // on the existing proxy.
                cdnDownloader = new DefaultM3u8SourceProxy(playlistCache, urlIndexPool, hostPool, reporter, this);
            }
            if (loader == null) {
                loader = new TsSource(playlistCache, urlIndexPool, hostPool, reporter, this);
            }
        }
        cdnDownloader.enqueue(sourceUrl);
    }

    public String getPlaylistUrl(boolean toFirst) {
        // Returns null before start() and after release().
        if (released || cdnDownloader == null || loader == null) {
            return null;
        }
        if (toFirst) {
            // toFirst asks the proxy for nextSegmentUrl(0); otherwise stageUrl gets the loader's
            // last index and 3.
            return cdnDownloader.nextSegmentUrl(0);
        }
        return cdnDownloader.stageUrl(loader.getLastIndex(), 3);
    }

    public DownloadBean getDownloadBean(String fileId) {
        if (released || loader == null) {
            return null;
        }
        return loader.fetchTs(fileId);
    }

    public void pause() {
        if (reporter != null) {
            // Its only effect is stopWaiting() on the StageChecker.
            reporter.stopWaiting();
        }
    }

    public void load(Uri uri) {
        if (loader != null) {
            loader.onLoadCompleted(uri);
        }
    }

    public void stop() {
        if (loader != null) {
            // Its only effect is the loader's beginWork().
            loader.beginWork();
        }
    }

    public void setListener(@NonNull VcListener listener) {
        this.listener = listener;
    }

    public void setPlayerCallback(@NonNull PlayerCallback callback) {
        this.callback = callback;
    }

    public List<Authority> getAuthorities() {
        return loader == null ? null : loader.getCdnAuthorities();
    }

    public List<Authority> getPeerAuthorities() {
        return loader == null ? null : loader.getUdpAuthorities();
    }

    public long getDownloadedBytes() {
        // Returns the loader's getDownloadSpeed() value, or 0 before start().
        return loader == null ? 0 : loader.getDownloadSpeed();
    }

    public int getFileCount() {
        // Returns the loader's getDownloadIndex(), or 0 before start().
        return loader == null ? 0 : loader.getDownloadIndex();
    }

    public InputStream openStream(DownloadBean bean) {
        return loader == null ? null : loader.openStream(bean);
    }

    public void setMaxConcurrency(int max) {
        if (loader != null) {
            // Passes max to setLoaderIndex and is ignored before start().
            loader.setLoaderIndex(max);
        }
    }

    public int getTsCount() {
        return loader == null ? 0 : loader.getLoadedCount();
    }

    public PlaylistCache getPlaylistCache() {
        // Still returned after release(), when it has been cleared.
        return playlistCache;
    }

    @Override
    public void onSegmentFailed(String url) {
        if (listener != null) {
            // Forwards the proxy's segment failure to the VcListener, if one is set.
            listener.onM3u8Error(url);
        }
    }

    @Override
    public long getBufferDuration() {
        // Gives 0 while no listener is set.
        return listener == null ? 0 : listener.getBufferedDuration();
    }

    @Override
    public boolean isUdpAccelerating() {
        // Answers from the listener's isBufferLoading() and gives false while no listener is set.
        return listener != null && listener.isBufferLoading();
    }

    @Override
    public void onReachedEnd() {
        if (callback != null) {
            // The TsSource's end callback becomes onPlayerReady() on the PlayerCallback.
            callback.onPlayerReady();
        }
    }

    public long seekTo(long position) {
        if (loader == null) {
            return 0;
        }
        // Returns the loader's getBufferedTime(position), or 0 before start().
        return loader.getBufferedTime(position);
    }

    public String getVideoId() {
        return videoId;
    }
}
