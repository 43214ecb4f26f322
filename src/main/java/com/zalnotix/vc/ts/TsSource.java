/*
 * Sits between the player and TsRequester. The player asks for a segment by path through fetchTs,
 * which blocks in TsPool until the bean is ready. Meanwhile a single worker thread loops every 100
 * ms, choosing what to download next. Whichever of beginWork or fetchTs runs first starts that
 * thread. A non-sequential request is stored as pendingIndex under the object lock, and the worker
 * then rebuilds the pool, requester and stage plan from it. stop ends the loop and releases both;
 * stopped is never cleared, so the public entry points do nothing afterwards.
 */
package com.zalnotix.vc.ts;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.zalnotix.loader.bean.Authority;
import com.zalnotix.vc.EventReporter;
import com.zalnotix.vc.VcContext;
import com.zalnotix.vc.bean.DownloadBean;
import com.zalnotix.vc.bean.TsItem;
import com.zalnotix.vc.bean.UdpResultCode;
import com.zalnotix.vc.player.HostPool;
import com.zalnotix.vc.player.PlaylistCache;
import com.zalnotix.vc.player.StageChecker;
import com.zalnotix.vc.player.UrlIndexPool;
import com.zalnotix.vc.ui.DebugDialog;
import com.zalnotix.vc.util.LogUtil;
import com.zalnotix.vc.util.UdpReporter;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 播放器 和 TsRequester 之间的中转站
 * 播放器 --> TsSource --> TsRequester(下载逻辑) --> TsPool(缓存)
 */
public class TsSource {

    private static final String TAG = "TsSource";

    /**
     * 记录上次获取 ts 时的 index
     */
    private int lastIndex = -1, currentIndex = 0, pendingIndex = -1;

    /**
     * Marked volatile so the worker loop sees a stop() made from another thread.
     */
    private volatile boolean stopped = false;

    private PlaylistCache tsPlaylist;
    private UrlIndexPool fetcher;
    private TsPool tsCache;
    private StageChecker reporter;
    private HostPool udpAccelerator;
    /**
     * Replaced by a fresh TsRequester on each seek reload, while tsCache stays the same object and
     * is only cleared.
     */
    private TsRequester loader;
    private PlayerCallback playerCallback;

    private String playPath;

    public TsSource(@NonNull PlaylistCache tsPlaylist, @NonNull UrlIndexPool fetcher, @NonNull HostPool udpAccelerator,
                    @NonNull StageChecker reporter, @NonNull PlayerCallback playerCallback) {
        this.tsPlaylist = tsPlaylist;
        this.fetcher = fetcher;
        this.udpAccelerator = udpAccelerator;
        this.reporter = reporter;
        this.tsCache = new TsPool();
        this.loader = new TsRequester(fetcher, udpAccelerator, tsCache, reporter);
        this.playerCallback = playerCallback;
    }

    private Thread workerThread;

    public void stop() {
        stopped = true;
        if (workerThread != null) {
            workerThread.interrupt();
        }
        tsCache.destroy();
        loader.destroy();
        this.lastIndex = -1;
        this.currentIndex = 0;
        this.pendingIndex = -1;
        this.playPath = null;
    }

    /**
     * 获取当前需要下载的 ts 文件
     */
    public DownloadBean fetchTs(String path) {
        if (stopped)
            return null;

        // A path missing from the playlist gives the player null and starts no download.
        TsItem tsItem = tsPlaylist.getItem(path);
        if (tsItem == null) {
            LogUtil.e(TAG, "缓存逻辑有BUG, 找不到片段：" + path);
            return null;
        }

        EventReporter.INSTANCE.tsStart(tsItem.index, path);

        // Seek 检测：若当前请求 ts 非播放中连续的 index，则中止当前 ts 请求，从目标 ts 开始重新缓存
        setPendingIndex(tsItem.index);

        // Updated after the seek check so that the check compares against the previous request.
        // After index 4, a request for 5 is sequential, while a request for 9 becomes pending.
        lastIndex = tsItem.index;

        // 启动下载器 并等待阶段检测器的阶段检测开始
        if (startDownloader(tsItem.index)) {
            // Only the call that actually started the worker waits for stage checking to begin.
            reporter.markCheckStart();
            reporter.awaitStartDelay();
        }

        // 等待下载
        return tsCache.awaitBean(tsItem.fileId, tsItem.index, loader);
    }

    public void beginWork() {
        if (stopped)
            return;

        if (tsPlaylist.getItem(0) == null) {// 缓存逻辑通过 ts 的 path 寻找 ts 缓存，找不到第0个 ts 文件说明缓存逻辑出现错误
            LogUtil.e(TAG, "缓存逻辑有BUG, beginWork 找不到第0个片段");
            return;
        }

        // 从第0个片段启动下载线程
        startDownloader(0);
    }

    /**
     * Synchronized so that racing calls create only one worker. Later calls return false and leave
     * currentIndex unchanged.
     */
    private synchronized boolean startDownloader(int index) {
        if (workerThread == null) {
            currentIndex = index;
            startThread();
            return true;
        }

        return false;
    }

    /**
     * 启动下载线程
     */
    private void startThread() {
        LogUtil.d(TAG, "启动下载器");
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    // 先处理seek事件
                    synchronized (TsSource.this) {
                        // This runs under the same lock as setPendingIndex, so a target set during
                        // a reload survives until the next loop.
                        if (pendingIndex >= 0) {
                            reloadFromIndex(pendingIndex);
                            pendingIndex = -1;
                        }
                    }
                    requestTs();// 进行 ts 下载
                    // Pause between rounds. The interrupt from stop ends it early, and the loop
                    // then sees stopped and exits.
                    try {
                        // 加入时间间隔
                        TimeUnit.MILLISECONDS.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        workerThread.start();
    }

    /**
     * 播放器切片加载完成回调
     */
    public void onLoadCompleted(Uri uri) {
        if (stopped)
            return;

        // Every slash is removed, so /12.ts becomes 12.ts. getBufferedTime hands this value to
        // TsPool.
        String path = uri.getPath().replace("/", "");
        LogUtil.d(TAG, "播放器 loadCompleted: " + path);
        playPath = path;
    }

    private synchronized void setPendingIndex(int index) {
        // With lastIndex 4, requests for 4 or 5 are ignored and 2 or 9 become pending. The first
        // request, made while lastIndex is -1, never does.
        if (lastIndex != -1 && (index != lastIndex && index != lastIndex + 1))
            pendingIndex = index;
    }

    private void reloadFromIndex(int index) {
        // A target that is already downloaded keeps the current pool and requester.
        if (tsCache.isCompleted(index))
            return;

        UdpReporter.reportSeek();
        currentIndex = index;
        List<TsItem> tsItems = tsPlaylist.getItemsForDuration(index, 25, tsPlaylist.getEndIndex());

        // The old requester is destroyed before a new one is created on the same cleared pool,
        // with stages replanned from the seek index.
        tsCache.clear();
        loader.destroy();

        reporter.planStages(tsItems, index);
        loader = new TsRequester(fetcher, udpAccelerator, tsCache, reporter);
    }

    /**
     * 下载线程每轮调用：根据已缓存时长和下载阶段请求后续 ts
     * 下载线程在 stop 时退出
     */
    private void requestTs() {
        long bufferedTime = getBufferedTime(playerCallback.getBufferDuration());
        DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
        if(debugDialog != null) debugDialog.setBufferedDuration(bufferedTime);

        long maxPoolTimeRemain = VcContext.INSTANCE.getMaxPoolTime() - bufferedTime;
        // Nothing is requested once the buffer reaches the maximum pool time. For example, a
        // maximum of 30000 with 30000 buffered leaves 0 and the round ends.
        if (maxPoolTimeRemain <= 0) {
            return;
        }

        int tsItemIndex = loader.getDownloadIndex();
        int endIndex = tsPlaylist.getEndIndex();
        // Download index -1 means nothing has been fetched yet. Meeting a known end index (one
        // that is >= 0) notifies the player instead of downloading.
        if (endIndex >= 0 && endIndex == tsItemIndex) {
            // 视频全部ts文件下载完成
            playerCallback.onReachedEnd();
            LogUtil.d(TAG, "startRequestTs videoMaxIndex == downloadIndex, return");
            return;
        }

        // 当前ts还没下载完
        if (tsCache.isRequesting(tsItemIndex)) {
            // For a segment still in flight: stage 0 switches it to CDN when shouldUseCdn agrees
            // and UDP-only mode is off, and otherwise assists the download. In stage 2, buffering
            // during UDP acceleration or a stage timeout fails stage two.
            int stage = reporter.stageOf(tsItemIndex);
            if (stage == 0) {
                if (VcContext.INSTANCE.udpOnly() || !loader.shouldUseCdn(bufferedTime)) {
                    loader.assistDownload("isDownloading NORMAL");
                } else {
                    DownloadBean bean = tsCache.getBean(tsItemIndex);
                    loader.switchToCdn(bean, bufferedTime);
                }
            } else if (stage == 2) {
                if (playerCallback.isUdpAccelerating()) {
                    reportError("UDP加速过程中出现缓冲");
                } else if (reporter.isTimedOut()) {
                    reportError("UDP起播超时");
                }
            }
        }
        // 缓存还没满
        else {
            int requestIndex;
            if (tsItemIndex == -1) {// 第一次请求
                requestIndex = currentIndex;
            } else {
                requestIndex = tsItemIndex + 1;
            }

            // An empty list means nothing fits in the remaining pool time, so the round ends.
            List<TsItem> tsItemList = tsPlaylist.getItemsForDuration(requestIndex, 3, maxPoolTimeRemain);
            if (tsItemList.isEmpty()) {
                LogUtil.d(TAG, "startRequestTs tsItemList.isEmpty(), return");
                return;
            }

            if (debugDialog != null) {
                debugDialog.startDownload(tsItemList);
            }

            TsItem tsItem = tsItemList.get(0);
            // Stage 1 ends the round if a single request starts. Stage 2 uses UDP and fails stage
            // two on any code other than SUCCESS, unless stopped. Otherwise the whole list is
            // requested.
            int stage = reporter.stageOf(tsItem.index);
            if (stage == 1) {
                if (loader.startTsRequest(tsItem, bufferedTime))
                    return;
            } else if (stage == 2) {
                UdpResultCode resultCode = loader.requestUdp(tsItem);
                if (!stopped && resultCode.resultCode != UdpResultCode.SUCCESS) {
                    LogUtil.e(TAG, "udp 起播加速失败， 节点异常");
                    reportError("启动UDP加速失败，原因：" + resultCode.resultCode);
                }
                return;
            }

            // 批量下载 ts 文件
            loader.requestList(tsItemList, bufferedTime);
            loader.assistDownload("未下载的 阶段３");
        }
    }

    private void reportError(String errorMsg) {
        // When reporter is null, nothing is logged or failed.
        if (reporter != null) {
            LogUtil.e(TAG, errorMsg);
            reporter.failStageTwo(errorMsg);
        }
    }

    public void setLoaderIndex(int index) {
        if (loader != null)
            loader.setRoute(index);
    }

    public int getLoadedCount() {
        return loader == null ? 0 : loader.getRoute();
    }

    public InputStream openStream(DownloadBean bean) {
        return loader == null ? null : loader.openStream(bean);
    }

    public List<Authority> getCdnAuthorities() {
        return loader == null ? null : loader.getAllAuthorities();
    }

    public List<Authority> getUdpAuthorities() {
        return loader == null ? null : loader.getRunningAuthorities();
    }

    public long getDownloadSpeed() {
        return loader == null ? 0 : loader.getDownloadedBytes();
    }

    public int getDownloadIndex() {
        return loader == null ? 0 : (int) loader.getSpeed();
    }

    public int getLastIndex() {
        return lastIndex;
    }

    /**
     * 已缓存视频时长
     */
    public long getBufferedTime(long playedTime) {
        // Counting starts from the last fetched index, or from 0 before any fetchTs.
        int startWith = Math.max(0, lastIndex);
        return tsCache.getPlaybackDuration(startWith, playPath, playedTime);
    }

    /**
     * 向播放器回传事件
     */
    public interface PlayerCallback {
        /**
         * 通知播放器，视频播放的所有片段都已经下载完成
         */
        void onReachedEnd();

        /**
         * Consulted only for an in-flight stage 2 segment; true there fails stage two.
         */
        boolean isUdpAccelerating();

        /**
         * Read on every worker round and passed to getBufferedTime.
         */
        long getBufferDuration();
    }
}
