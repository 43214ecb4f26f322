/*
 * Feeds TS segments to the player from a TsPool that a background worker fills. getSegment maps a
 * URL to its playlist item, queues a seek when playback jumps, starts the worker on first use and
 * returns the pooled segment. The worker wakes every 100 ms and applies any queued seek by
 * clearing the pool and replacing the TsRequester. It then measures the buffered time and asks the
 * requester for the next segments, or for help with the pending one. scheduleSeek and the worker
 * hand pendingSeek over under this object's lock.
 */
package com.zalnotix.vd.a.pool;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.zalnotix.loader.bean.Authority;
import com.zalnotix.vd.EventReporter;
import com.zalnotix.vd.VcContext;
import com.zalnotix.vd.bean.DownloadBean;
import com.zalnotix.vd.bean.TsItem;
import com.zalnotix.vd.bean.UdpResultCode;
import com.zalnotix.vd.player.HostPool;
import com.zalnotix.vd.player.PlaylistCache;
import com.zalnotix.vd.player.StageChecker;
import com.zalnotix.vd.player.StringPool;
import com.zalnotix.vd.ui.DebugDialog;
import com.zalnotix.vd.util.LogUtil;
import com.zalnotix.vd.util.UdpReporter;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TsSource {
    private PlaylistCache tsIndex;          // TS索引表提供者
    private StringPool window;
    private HostPool store;

    private TsPool cache;                   // 下载项缓存
    private StageChecker controller;    // 下载阶段控制器
    private TsRequester requester;

    private int currentIndex = -1;           // 当前播放索引
    /**
     * The index the worker starts from when nothing is pending yet. It is set by the first
     * getSegment and by each seek.
     */
    private int loadedIndex = 0;            // 下载起始索引
    /**
     * A value of -1 means no seek is queued. scheduleSeek sets it on the caller's thread, and the
     * worker consumes it under the same lock.
     */
    private int pendingSeek = -1;           // 跳转到的片段

    /**
     * Name of the segment the player last finished loading. It is passed to the pool when
     * computing buffered time.
     */
    private String loadedName;
    private Thread worker;                  // 下载工作线程

    private BufferCallback bufferCallback;  // 缓冲事件回调
    private volatile boolean released = false;

    public TsSource(@NonNull PlaylistCache segmentProvider, @NonNull StringPool cache,
                    @NonNull HostPool hosts, @NonNull StageChecker controller, @NonNull BufferCallback bufferStatusCallback) {
        this.tsIndex = segmentProvider;
        this.window = cache;
        this.store = hosts;
        this.controller = controller;
        this.cache = new TsPool();
        this.requester = new TsRequester(this.window, this.store, this.cache, this.controller);
        this.bufferCallback = bufferStatusCallback;
    }

    public void stop() {
        // released is set before the interrupt, so the worker loop exits on its next check even if
        // the interrupt only cuts its sleep short. After that, the positions return to their
        // initial values.
        released = true;
        if (worker != null) {
            worker.interrupt();
        }
        cache.close();
        requester.destroy();
        loadedName = null;
        currentIndex = -1;
        loadedIndex = 0;
        pendingSeek = -1;
    }

    public DownloadBean getSegment(String url) {
        if (released) {
            return null;
        }
        TsItem ts = tsIndex.getItem(url);
        if (ts == null) {
            LogUtil.e("TsSource", "缓存逻辑有BUG, 找不到片段：" + url);
            return null;
        }
        EventReporter.INSTANCE.tsStart(ts.index, url);
        // This must run before currentIndex is updated, because it compares the new index against
        // the previous one.
        scheduleSeek(ts.index);
        currentIndex = ts.index;

        // Only the first call starts the worker and blocks until stage one is released. Later
        // calls take straight from the pool.
        if (startWorker(ts.index)) {
            controller.markWaiting();
            controller.awaitStageOne();   // 第一阶段卡住
        }

        DownloadBean downloadBean = cache.take(ts.fileId, ts.index);
        return downloadBean;
    }

    /**
     * Synchronized so that concurrent first calls start only one worker. Only the caller that
     * starts it gets true and waits.
     */
    private synchronized boolean startWorker(int index) {
        if (worker == null) {
            this.loadedIndex = index;
            startThread();
            return true;
        }
        return false;
    }

    private void startThread() {
        LogUtil.d("TsSource", "启动下载器");
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // An interrupt only ends the sleep early. The loop itself stops only when released
                // is set.
                while (!released) {
                    synchronized (TsSource.this) {
                        if (pendingSeek >= 0) {
                            loadFrom(pendingSeek);
                            pendingSeek = -1;
                        }
                    }
                    checkBuffer();
                    try {
                        TimeUnit.MILLISECONDS.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        worker.start();
    }

    public void onSegmentLoaded(Uri uri) {
        if (released) {
            return;
        }
        // Every slash is removed, not just the leading one. For example, a path "/seg/12.ts"
        // becomes "seg12.ts".
        String name = uri.getPath().replace("/", "");
        LogUtil.d("TsSource", "播放器 loadCompleted: " + name);
        loadedName = name;
    }

    private synchronized void scheduleSeek(int index) {
        // There is no seek on the first segment (currentIndex -1), on a repeat, or on the next
        // segment in order. For example, with currentIndex 5, index 6 is sequential, but index 9
        // queues pendingSeek 9.
        if (currentIndex == -1 || index == currentIndex || index == currentIndex + 1) {
            return;
        } else {
            pendingSeek = index;
        }
    }

    private void reportError(String reason) {
        if (controller != null) {
            LogUtil.e("TsSource", reason);
            controller.failStageTwo(reason);
        }
    }

    /**
     * @return 获取到本次下载任务中, 全部的对等节点 authority 列表
     */
    public List<Authority> getAllAuthorities() {
        return requester == null ? null : requester.getAllAuthorities();
    }

    /**
     * @return 获取到本次下载任务中, 当前已运行的对等节点 authority 列表
     */
    public List<Authority> getRunningAuthorities() {
        return requester == null ? null : requester.getRunningAuthorities();
    }

    private void loadFrom(int seekTo) {
        // A seek to an already completed segment keeps the current pool and requester.
        if (cache.isCompleted(seekTo)) {
            return;
        }
        UdpReporter.reportSeek();
        this.loadedIndex = seekTo;
        List<TsItem> bufferItems = tsIndex.getItems(seekTo, 25);
        cache.clear();
        // The old requester is destroyed before the new one is built, so its late loader callbacks
        // are ignored. Stage two is checked against up to 25 items from the new position.
        requester.destroy();
        controller.checkStageTwo(bufferItems, seekTo);
        requester = new TsRequester(window, store, cache, controller);
    }

    private void checkBuffer() {
        long bufferedDuration = computeBuffered(bufferCallback.getBufferedDuration());
        DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
        if (debugDialog != null) {
            debugDialog.setBufferedDuration(bufferedDuration);
        }
        // Stops topping up once the buffered time exceeds the configured pool limit.
        if (bufferedDuration > VcContext.INSTANCE.getMaxPoolTime()) {
            return;
        }
        int pendingIndex = requester.getPendingIndex();
        int endIndex = tsIndex.getEndIndex();
        // The end is reached once the last playlist index has been recorded as pending, and the
        // callback then fires on every later tick.
        if (endIndex >= 0 && endIndex == pendingIndex) {
            bufferCallback.onBufferDrained();
            return;
        }
        // 有 udp 的任务正在加载中
        if (cache.isPending(pendingIndex)) {
            int state = controller.getStageTwoStatus(pendingIndex);
            // Stage-two status 0 means the pending segment gets an assisting host. Status 2 means
            // buffering or a stall during UDP start fails stage two.
            if (state == 0) {
                requester.assistPending();
            } else if (state == 2) {
                if (bufferCallback.isBuffering()) {
                    reportError("UDP加速过程中出现缓冲");
                } else if (controller.isStalled()) {
                    reportError("UDP起播超时");
                }
            }
            return;
        }
        // 下一个待下载的片段, 向后取三个
        if (pendingIndex == -1) {
            // With nothing recorded yet, the batch starts at loadedIndex. Otherwise it starts at
            // the segment after the last recorded one, so 7 leads to items 8, 9 and 10.
            pendingIndex = loadedIndex;
        } else {
            pendingIndex += 1;
        }
        List<TsItem> bufferItems = tsIndex.getItems(pendingIndex, 3);
        if (bufferItems.isEmpty()) {
            return;
        }
        if (debugDialog != null) {
            debugDialog.startDownload(bufferItems);
        }
        TsItem item = bufferItems.get(0);
        int status = controller.getStageTwoStatus(item.index);
        // With status 2, only the first item is sent, to all free hosts. A result code other than
        // 100 fails stage two, unless the source was stopped in the meantime.
        if (status == 2) {
            UdpResultCode result = requester.requestUdp(item);
            if (!released && result.resultCode != 100) {
                LogUtil.e("TsSource", "udp 起播加速失败， 节点异常");
                reportError("启动UDP加速失败，原因：" + result.resultCode);
            }
            return;
        }
        requester.prefetch(bufferItems, bufferedDuration);
        requester.assistPending();
    }

    public interface BufferCallback {
        long getBufferedDuration();

        boolean isBuffering();

        void onBufferDrained(); // 已请求到最后一片
    }

    /**
     * 从当前播放片段和时间偏移起, 求得到已加载片段的缓存时长
     */
    public long computeBuffered(long offset) {
        // currentIndex is -1 before the first segment and after stop, so it is clamped to 0.
        int mCurrentIndex = Math.max(0, this.currentIndex);
        long buffered = cache.computeDuration(mCurrentIndex, this.loadedName, offset);
        return buffered;
    }
}
