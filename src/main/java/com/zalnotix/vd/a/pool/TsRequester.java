/*
 * Issues UDP downloads of TS segments through a LoaderClient that is created on first use, and
 * receives the loader's progress and host callbacks. TsSource drives it: requestUdp sends one
 * segment to all free hosts, prefetch sends a batch to one host each, and assistPending adds one
 * more host for a remembered segment. Each accepted request marks the segment acquired in the
 * shared TsPool and records the index of the batch's first item, which TsSource reads back to
 * choose what to fetch next. The callbacks mostly feed the debug dialog and event reporting.
 * loadSuccess stores the bytes and completes the pool entry, and replaceHost picks a free
 * substitute host.
 */
package com.zalnotix.vd.a.pool;

import android.support.annotation.NonNull;

import com.lordara.base.debug.logger.Logger;
import com.zalnotix.loader.api.EventListener;
import com.zalnotix.loader.api.HostListener;
import com.zalnotix.loader.api.LoaderClient;
import com.zalnotix.loader.bean.Authority;
import com.zalnotix.loader.bean.Host;
import com.zalnotix.loader.bean.PageBitmap;
import com.zalnotix.vd.EventReporter;
import com.zalnotix.vd.VcContext;
import com.zalnotix.vd.bean.DownloadBean;
import com.zalnotix.vd.bean.TsItem;
import com.zalnotix.vd.bean.UdpResultCode;
import com.zalnotix.vd.player.HostPool;
import com.zalnotix.vd.player.StageChecker;
import com.zalnotix.vd.player.StringPool;
import com.zalnotix.vd.ui.DebugDialog;
import com.zalnotix.vd.util.LogUtil;
import com.zalnotix.vd.util.UdpReporter;

import java.util.ArrayList;
import java.util.List;

public class TsRequester implements EventListener, HostListener {
    private StringPool window;
    private HostPool store;
    private TsPool cache;
    private StageChecker controller;
    private LoaderClient loaderClient;
    /**
     * Set by udpRequest when the first item of a non-bloated batch has more than three hosts.
     * assistPending later sends an extra request for it to one free host and clears it once that
     * request is accepted.
     */
    private TsItem pendingItem = null; // 待协助下载的片段
    /**
     * File id of the segment last recorded by recordPending. receivedPacket uses it to send
     * packet-level detail to the debug dialog only for that segment.
     */
    private String fileId;
    /**
     * Stays -1 until the first record and is reset to -1 by destroy. TsSource reads it through
     * getPendingIndex to decide which segment to fetch next.
     */
    private int pendingIndex = -1;
    private int pendingState = 0;
    /**
     * Volatile because loader callbacks and the download thread read it while destroy may run on
     * another thread. Every public entry point and every callback returns early once it is set.
     */
    private volatile boolean destroyed = false;

    public TsRequester(@NonNull StringPool window, @NonNull HostPool store,
                       @NonNull TsPool downloadCache, @NonNull StageChecker controller) {
        this.window = window;
        this.store = store;
        this.cache = downloadCache;
        this.controller = controller;
    }

    public UdpResultCode requestUdp(TsItem item) {
        if (destroyed) {
            return UdpResultCode.getDestroyCode();
        }
        // This is the multi-host path: bloated is true and index is 0, so the item goes to every
        // free host at once and is always recorded as pending.
        controller.startStageTwo();
        return udpRequest(item, true, 0);
    }

    public void assistPending() {
        // The field is read once into a local, so a concurrent udpRequest that replaces
        // pendingItem cannot change the item partway through.
        TsItem item = this.pendingItem;
        if (item == null) {
            return;
        }
        // A segment that has already completed needs no help, and pendingItem is left as it is.
        if (cache.isCompleted(item.index)) {
            return;
        }
        List<Host> urls = store.parseHost(item.hostKey);
        if (urls == null) {
            LogUtil.e("TsRequester", "节点的缓存机制有BUG");
            return;
        }
        if (loaderClient == null) {
            loaderClient = new LoaderClient(VcContext.INSTANCE.getAppKey(), VcContext.INSTANCE.getClientId(), 4);
        }
        List<Host> freeHost = new ArrayList<>();
        for (Host host : urls) {
            if (host != null && !loaderClient.isHostBusy(host)) {
                freeHost.add(host);
            }
        }
        if (freeHost.isEmpty()) {
            return;
        }
        LogUtil.d("TsRequester", freeHost.get(0).ip + " 协助下载: " + item.fileId);
        loaderClient.setLoaderConfig(VcContext.INSTANCE.getConfig());
        int result = loaderClient.udpAssistRequest(item.fileId, item.fileSize, freeHost.get(0),
                TsRequester.this, TsRequester.this);
        // Results 1 and 5 count as accepted, as in udpRequest. The field is cleared only if no
        // newer item replaced it in the meantime. On any other result pendingItem stays set, so a
        // later call tries again.
        if (result == 1 || result == 5) {
            if (item.equals(this.pendingItem)) {
                pendingItem = null;
            }
            cache.acquire(item);
        }
    }

    public void prefetch(List<TsItem> bufferItems, long bufferedDuration) {
        if (destroyed) {
            return;
        }
        // Each non-null item goes through udpRequest with its list position. Only position 0
        // updates the pending record and can become pendingItem.
        controller.finishStageThree();
        for (int index = 0; index < bufferItems.size(); index++) {
            TsItem item = bufferItems.get(index);
            if (item == null) {
                continue;
            }
            udpRequest(item, false, index);
        }
    }

    /**
     * Only the first item of a batch (index 0) is tracked. For example, a prefetch of segments 7,
     * 8 and 9 records pendingIndex 7, even though 8 and 9 are requested too.
     */
    private void recordPending(int index, int startIndex, String fileId, int state) {
        if (index == 0) {
            this.pendingState = state;
            this.fileId = fileId;
            this.pendingIndex = startIndex;
        }
    }

    /**
     * Checks run in this order: destroyed, already completed, host list, already pending, free
     * hosts, then the send. Completed and pending segments return success without sending, so
     * repeated calls for the same item never issue a second request.
     */
    private UdpResultCode udpRequest(TsItem item, boolean bloated, int index) {
        if (destroyed) {
            LogUtil.e("TsRequester", "udpRequest already destroy");
            return UdpResultCode.getDestroyCode();
        }
        if (cache.isCompleted(item.index)) {
            recordPending(index, item.index, item.fileId, 1);
            return UdpResultCode.getSuccessCode();
        }
        List<Host> urls = store.parseHost(item.hostKey);
        if (urls == null) {
            LogUtil.e("TsRequester", "节点的缓存机制有BUG");
            return UdpResultCode.getHostErrorCode();
        }
        // This runs before the pending check, so a segment already in flight can still be
        // remembered for assistance.
        if (index == 0 && !bloated && urls.size() > 3) {
            pendingItem = item;
        }
        if (cache.isPending(item.index)) {
            recordPending(index, item.index, item.fileId, 1);
            return UdpResultCode.getSuccessCode();
        }
        if (loaderClient == null) {
            loaderClient = new LoaderClient(VcContext.INSTANCE.getAppKey(), VcContext.INSTANCE.getClientId(), 4);
            loaderClient.openLog(Logger.isEnabled());
        }
        List<Host> freeHosts = new ArrayList();
        for (Host host : urls) {
            if (host != null && !loaderClient.isHostBusy(host)) {
                freeHosts.add(host);
            }
        }
        // When no host is free, the request returns the busy code and records or acquires nothing.
        if (freeHosts.isEmpty()) {
            if (index == 0 || urls.size() > index) {
                LogUtil.e("TsRequester", "节点的释放逻辑有BUG");
            }
            return UdpResultCode.getHostBusyCode();
        }
        loaderClient.setLoaderConfig(VcContext.INSTANCE.getConfig());
        int result;
        // A bloated request uses the whole free list. Otherwise only the first free host is used.
        if (bloated) {
            result = loaderClient.udpBloatedRequest(item.fileId, item.fileSize, freeHosts, this, this);
        } else {
            result = loaderClient.udpRequest(item.fileId, item.fileSize, freeHosts.get(0), this, this);
        }
        // Any result other than 1 or 5 is returned wrapped as it is, without recording or
        // acquiring the item, so the caller can ask again later.
        if (result != 1 && result != 5) {
            if (result == 3) {
                LogUtil.e("TsRequester", "HOST_BUSY, 节点队列逻辑有BUG");
            } else if (result == 4) {
                LogUtil.e("TsRequester", "LOADER_BUSY, 下载队列释放逻辑有BUG");
            }
            return new UdpResultCode(result);
        }
        // Acquiring the item marks it in the pool, and later calls see it there through isPending.
        recordPending(index, item.index, item.fileId, 1);
        cache.acquire(item);
        return UdpResultCode.getSuccessCode();
    }

    public void destroy() {
        LogUtil.d("TsRequester", "destroy");
        // The flag is set before the client is released, so callbacks that arrive during release
        // are ignored. After a seek, TsSource builds a fresh requester instead of reusing this
        // one.
        destroyed = true;
        if (loaderClient != null) {
            loaderClient.release();
        }
        pendingState = 0;
        this.fileId = null;
        this.pendingIndex = -1;
    }

    /**
     * Stores the bytes on the pool entry found by file id and stops there if that entry is already
     * complete. If the entry is the segment stage one waits on, it reports the start delay and
     * calls releaseStageOne, the counterpart of awaitStageOne in TsSource.getSegment, before
     * marking the entry complete. When no entry matches, the data is dropped.
     */
    private void saveData(String fileId, byte[] data) {
        DownloadBean cache = this.cache.findByFileId(fileId);
        if (cache != null) {
            cache.setData(data);
            if (this.cache.isCompleted(cache.getIndex())) {
                return;
            }
            if (controller.getStageOneIndex() == cache.getIndex()) {
                UdpReporter.reportDelayedPlayStart(VcContext.INSTANCE.getExecuteDuration());
                controller.releaseStageOne();
            }
            this.cache.complete(cache);
        }
    }

    /**
     * @return 获取到本次下载任务中, 全部的对等节点 authority 列表
     */
    public List<Authority> getAllAuthorities() {
        // Returns null until the first request creates the loader client.
        return loaderClient == null ? null : loaderClient.getAllAuthorityList();
    }

    /**
     * @return 获取到本次下载任务中, 当前已运行的对等节点 authority 列表
     */
    public List<Authority> getRunningAuthorities() {
        return loaderClient == null ? null : loaderClient.getRunningAuthorityList();
    }

    public int getPendingIndex() {
        return this.pendingIndex;
    }

    @Override
    public Host replaceHost(int state, String fileId, String badIp, int totalNum, String reason) {
        if (destroyed) {
            return null;
        }
        LogUtil.e("TsRequester", "需要切换节点， oldIp: " + badIp + ", reason: " + reason);
        if (!VcContext.INSTANCE.containSwitchHostMsg(totalNum, fileId)) {
            UdpReporter.reportNodeSwitch(badIp, fileId, reason);
        }
        DownloadBean cache = this.cache.findByFileId(fileId);
        if (cache == null) {
            return null;
        }
        List<Host> urls = store.parseHost(cache.getHostKey());
        if (urls == null) {
            LogUtil.e("TsRequester", "节点的缓存机制有BUG, 无法切换节点");
            return null;
        }
        for (Host host : urls) {
            if (host != null && !loaderClient.isHostBusy(host)) {
                return host;
            }
        }

        LogUtil.e("TsRequester", "没有找到空闲的节点, 无法切换节点， oldIp " + badIp);
        return null;
    }

    @Override
    public void loadStart(int state, Authority authority, String fileId) {
        if (destroyed) {
            return;
        }
        LogUtil.d("TsRequester", "loadStart, task_" + state + ", " + authority + " 开始下载 " + fileId);
        DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
        if (debugDialog != null) {
            debugDialog.udpStart(fileId, authority, "IDLE");
        }
        DownloadBean downloadBean = this.cache.findByFileId(fileId);
        if (downloadBean != null) {
            String msg = authority.mIp + " 开始下载，ts时长：" + downloadBean.getDuration() + "ms";
            EventReporter.INSTANCE.udpStart(downloadBean.getIndex(), downloadBean.getFileId(), msg,
                    window.indexOfString(downloadBean.getResourceKey()));
        }
    }

    @Override
    public void tunnelStart(int state, Authority authority, String fileId) {
        if (destroyed) {
            return;
        }
        LogUtil.d("TsRequester", "tunnelStart, task_" + state + ", " + authority);
        DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
        if (debugDialog != null) {
            debugDialog.udpStart(fileId, authority, "TUNNEL");
        }
        DownloadBean downloadBean = this.cache.findByFileId(fileId);
        if (downloadBean != null) {
            String msg = "请求打开" + authority.mIp + ":" + authority.mPort;
            EventReporter.INSTANCE.tunnelStart(downloadBean.getIndex(), downloadBean.getFileId(), msg);
        }
    }

    @Override
    public void tunnelEnd(int state, Authority authority, String fileId, int res, long e) {
        if (destroyed) {
            return;
        }
        DownloadBean downloadBean = this.cache.findByFileId(fileId);
        if (downloadBean != null) {
            String msg;
            // A result of 2 is shown as opened, and any other value is shown as a timeout.
            if (res == 2) {
                msg = "打开成功, ";
            } else {
                msg = "打通道超时, ";
            }
            msg = msg + authority.mIp + "，耗时" + e + "ms";
            EventReporter.INSTANCE.tunnelStop(downloadBean.getIndex(), downloadBean.getFileId(), msg);
        }
    }

    @Override
    public void subscribeStart(int state, Authority authority, String fileId,
                               PageBitmap pageBitmap) {
        if (destroyed) {
            return;
        }
        LogUtil.d("TsRequester", "subscribeStart, task_" + state + ", " + pageBitmap);
        DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
        if (debugDialog != null) {
            debugDialog.udpData(fileId, authority, "SUBSCRIBE", pageBitmap.mStart, pageBitmap.mEnd);
        }
        DownloadBean downloadBean = this.cache.findByFileId(fileId);
        if (downloadBean != null) {
            String msg = authority.mIp + " 订阅[" + pageBitmap.mStart + "," + pageBitmap.mEnd + "]";
            EventReporter.INSTANCE.subscribeStart(downloadBean.getIndex(), downloadBean.getFileId(), msg);
        }
    }

    @Override
    public void subscribeEnd(int state, Authority authority, String fileId, PageBitmap bitmap,
                             int subState, String msg, long e) {
        if (destroyed) {
            return;
        }
        DownloadBean downloadBean = this.cache.findByFileId(fileId);
        if (downloadBean != null) {
            msg = authority.mIp + ", " + msg + ", 耗时" + e + "ms";
            EventReporter.INSTANCE.subscribeStop(downloadBean.getIndex(), downloadBean.getFileId(), msg);
        }
    }

    @Override
    public void bitmapStart(int state, Authority authority, String fileId, PageBitmap bitmap) {
        if (destroyed) {
            return;
        }
        LogUtil.d("TsRequester", "bitmapStart, task_" + state + ", " + bitmap);
        DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
        if (debugDialog != null) {
            debugDialog.udpData(fileId, authority, "DATA", bitmap.mStart, bitmap.mEnd);
        }
        DownloadBean downloadBean = this.cache.findByFileId(fileId);
        if (downloadBean != null) {
            String msg = authority.mIp + " 请求数据[" + bitmap.mStart + "," + bitmap.mEnd + "]";
            EventReporter.INSTANCE.bitmapStart(downloadBean.getIndex(), downloadBean.getFileId(), msg);
        }
    }

    @Override
    public void receivedPacket(int state, Authority authority, String fileId, PageBitmap bitmap,
                               int progress, long updateSt, long updateEt, int k) {
        if (destroyed) {
            return;
        }
        DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
        if (debugDialog != null) {
            debugDialog.udpUpdate(fileId, authority, k, updateSt, updateEt);
            // Per-host updates are sent for every segment, but packet detail is sent only for the
            // segment last recorded as pending.
            if (fileId.equals(this.fileId)) {
                debugDialog.packetInfoUpdate(state, fileId, progress, bitmap);
            }
        }
    }

    @Override
    public void onBitmapEnd(int state, Authority authority, String fileId, PageBitmap bitmap,
                            int progress, String msg, long e) {
        if (destroyed) {
            return;
        }
        LogUtil.d("TsRequester", "onBitmapEnd, task_" + state + ", " + bitmap);
        DownloadBean downloadBean = this.cache.findByFileId(fileId);
        if (downloadBean != null) {
            long avg;
            // Average speed in KB/s uses integer math. For example, 2,048,000 bytes over 500 ms
            // gives 2,048,000/1024 = 2000, then 2000*1000/500 = 4000. An elapsed time of zero is
            // reported as 0, which avoids dividing by zero.
            if (e == 0) {
                avg = 0;
            } else {
                avg = downloadBean.getFileLength() / 1024 * 1000 / e;
            }
            msg = authority.mIp + " 请求完成[" + bitmap.mStart + "," + bitmap.mEnd + "]，平均速度：" + avg
                    + "KB/s，耗时" + e + "ms";
            EventReporter.INSTANCE.bitmapStop(downloadBean.getIndex(), downloadBean.getFileId(), msg);
        }
    }

    @Override
    public void loadSuccess(int state, Authority authority, String fileId, byte[] data) {
        if (destroyed) {
            return;
        }
        LogUtil.d("TsRequester", "loadSuccess, task_" + state + ", " + authority + " 下载完成 " + fileId);
        // The data is saved before the stop event, so the pool entry is already complete when that
        // event is reported.
        saveData(fileId, data);
        DownloadBean downloadBean = this.cache.findByFileId(fileId);
        if (downloadBean != null) {
            EventReporter.INSTANCE.udpStop(downloadBean.getIndex(), downloadBean.getFileId(),
                    authority.mIp + " 请求完成");
        }
    }
}
