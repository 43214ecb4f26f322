/*
 * Chooses for each ts segment whether to fetch it over CDN through CdnDownloader or over UDP
 * through LoaderClient, and registers each started download in the shared TsPool. Data from either
 * path goes through onDataReceived, which completes the pool entry and so wakes threads blocked in
 * TsPool.awaitBean. The route of the item at list position 0 is recorded, and shouldUseCdn
 * compares the water-level time against a threshold picked by that route. The class also receives
 * LoaderClient's UDP task callbacks and passes their progress to the debug dialog and
 * EventReporter. Both downloaders are created lazily on first use, and after destroy every entry
 * point and callback returns early.
 */
package com.zalnotix.vc.ts;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lordara.base.debug.logger.Logger;
import com.zalnotix.loader.api.EventListener;
import com.zalnotix.loader.api.HostListener;
import com.zalnotix.loader.api.LoaderClient;
import com.zalnotix.loader.bean.Authority;
import com.zalnotix.loader.bean.Host;
import com.zalnotix.loader.bean.PageBitmap;
import com.zalnotix.vc.EventReporter;
import com.zalnotix.vc.VcContext;
import com.zalnotix.vc.cdn.CdnDownloader;
import com.zalnotix.vc.player.HostPool;
import com.zalnotix.vc.player.StageChecker;
import com.zalnotix.vc.player.UrlIndexPool;
import com.zalnotix.vc.bean.DownloadBean;
import com.zalnotix.vc.bean.TsItem;
import com.zalnotix.vc.bean.UdpResultCode;
import com.zalnotix.vc.ui.DebugDialog;
import com.zalnotix.vc.util.HlsResourceUtil;
import com.zalnotix.vc.util.LogUtil;
import com.zalnotix.vc.util.UdpReporter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 负责ts分片的请求
 */

public class TsRequester implements EventListener, HostListener {

    /**
     * The UDP item most recently requested at list position 0 without bufferingFix, kept so
     * assistDownload can add one more host for it.
     */
    private TsItem currentItem = null;

    /**
     * 0 before any request, 1 after a UDP request and 2 after a CDN request, as passed to
     * recordRoute; setRoute can also change it.
     */
    private int route = 0;

    private int currentIndex = -1;

    /**
     * Only CDN successes add to this count and set speed; UDP downloads leave both unchanged.
     */
    private int downloadedBytes = 0;

    private float speed = 0;

    private String currentFileId;

    private StageChecker playState;

    private UrlIndexPool resourceProvider;
    private HostPool hostCache;
    private TsPool tsPool;

    private CdnDownloader cdnLoader;
    private LoaderClient loaderClient;

    /**
     * Volatile so loader and CDN callbacks on other threads see destroy and return early.
     */
    private volatile boolean destroyed = false;

    public TsRequester(@NonNull UrlIndexPool resourceProvider,
                       @NonNull HostPool hostCache,
                       @NonNull TsPool tsPool,
                       @NonNull StageChecker playState) {
        this.resourceProvider = resourceProvider;
        this.hostCache = hostCache;
        this.tsPool = tsPool;
        this.playState = playState;
    }

    /**
     * 切换CDN下载
     *
     * @param bean ts分片信息
     */
    public void switchToCdn(@NonNull DownloadBean bean, long currentTime) {
        // Does nothing if the bean has no url, if vd() is true, or if the CDN downloader is
        // already fetching the same fileId, so a segment is not downloaded twice over CDN.
        if (destroyed || TextUtils.isEmpty(bean.getUrl()) || bean.vd()) {
            return;
        }

        if (isCached(bean.getFileId())) {
            return;
        }

        LogUtil.e("TsRequester", "请求ts " + bean.getFileId() + ", UDP跟不上，切回CDN, 当前水位: " + currentTime);
        UdpReporter.reportUdpSwitchToCdn(currentTime);

        // Position 0 makes recordRoute set the route to CDN, so later shouldUseCdn calls use the
        // CDN-to-UDP threshold.
        downloadFromCdn(bean.getTsItem(), 2, 0, currentTime);
    }

    /**
     * 请求第一个ts
     *
     * @param unbindChannel 水位时间
     */
    public boolean startTsRequest(@NonNull TsItem item, long unbindChannel) {
        if (destroyed || TextUtils.isEmpty(item.url)) {
            return false;
        }

        playState.startStageOne();
        // The stream value chosen here is passed on to bean.setStream or
        // HlsResourceUtil.appendAppKey.
        downloadFromCdn(item, item.vd() ? 0
                        : 3
                , 0, unbindChannel);
        return true;
    }

    /**
     * UDP请求ts
     */
    public UdpResultCode requestUdp(TsItem item) {
        if (destroyed) {
            return UdpResultCode.getDestroyCode();
        }
        playState.startStageTwo();
        // bufferingFix true makes udpRequest send one request to all free hosts and leaves
        // currentItem unchanged.
        return udpRequest(item, true, 0);
    }

    public InputStream openStream(DownloadBean bean) {
        if (destroyed || bean == null) {
            return null;
        }

        // Uses the bean's url with the CDN type recorded on the bean.
        String URL = HlsResourceUtil.appendAppKey(bean.getUrl(), bean.getCdnType());

        if (cdnLoader == null) {
            cdnLoader = new CdnDownloader();
        }
        return cdnLoader.openStream(URL, bean);
    }

    public void assistDownload(String from) {
        // Copied to a local so the checks and the request all work on the same item even if
        // another thread changes the field.
        TsItem currentItem = this.currentItem;
        if (currentItem == null) {
            return;
        }

        if (tsPool.isCompleted(currentItem.index)) {
            return;
        }

        List<Host> hosts = hostCache.parseHost(currentItem.hostKey);
        if (hosts == null) {
            LogUtil.e("TsRequester", "节点的缓存机制有BUG, from: " + from);
            return;
        }

        if (loaderClient == null) {
            loaderClient = new LoaderClient(VcContext.INSTANCE.getAppKey(),
                    VcContext.INSTANCE.getClientId(), 4);
        }

        List<Host> freeHosts = new ArrayList<>();
        for (Host host : hosts) {
            if (host != null && !loaderClient.isHostBusy(host)) {
                freeHosts.add(host);
            }
        }

        if (freeHosts.isEmpty()) {
            return;
        }

        LogUtil.d("TsRequester", freeHosts.get(0).ip + " 协助下载: " + currentItem.fileId + ", from: " + from);

        loaderClient.setLoaderConfig(VcContext.INSTANCE.getConfig());
        // Only the first free host is used for the extra request.
        int code = loaderClient.udpAssistRequest(currentItem.fileId, currentItem.fileSize, freeHosts.get(0), this, this);

        // 1 and 5 are the codes accepted as started here and in udpRequest. currentItem is cleared
        // only if it still holds the same item, so a newer item set meanwhile is kept; the pool
        // entry is registered or reused.
        if (code == 1 || code == 5) {
            if (currentItem.equals(this.currentItem)) {
                this.currentItem = null;
            }
            tsPool.request(currentItem);
        } else {
            LogUtil.e("TsRequester", "协助下载失败：" + code + " from: " + from);
        }
    }

    /**
     * 请求ts文件
     *
     * @param list    ts分片
     * @param bitrate 水位时间
     */
    public void requestList(List<TsItem> list, long bitrate) {
        if (destroyed) {
            return;
        }
        playState.completeStageThree();
        // The list must not be empty, because get(0) throws IndexOutOfBoundsException on an empty
        // list.
        TsItem firstItem = list.get(0);
        if (!TextUtils.isEmpty(firstItem.url)) {
            // Only the first item decides whether the whole list goes to CDN, in the order vd(),
            // route 2, then the water-level check unless UDP-only mode is on. In each of these
            // cases the method returns after that one item and the other items are not requested.
            boolean shouldCdn = shouldUseCdn(bitrate);

            if (firstItem.vd()) {
                downloadFromCdn(firstItem, 0, 0, bitrate);
                return;
            }

            if (firstItem.route == 2) {
                downloadFromCdn(firstItem, 1, 0, bitrate);
                return;
            }

            if (shouldCdn && !VcContext.INSTANCE.udpOnly()) {
                LogUtil.e("TsRequester", "请求ts " + firstItem.fileId + ", 水位不够使用cdn， 当前水位: " + bitrate);
                downloadFromCdn(firstItem, 2, 0, bitrate);
                return;
            }
        }

        // The position i is passed along so only position 0 updates the recorded route and
        // currentItem.
        for (int i = 0; i < list.size(); i++) {
            TsItem tsItem = list.get(i);
            if (tsItem != null) {
                //route为CDN且有url的分片走CDN下载，其余走UDP
                if (tsItem.route == 2
                        && !TextUtils.isEmpty(tsItem.url)) {
                    downloadFromCdn(tsItem, 1, i, bitrate);
                } else {
                    udpRequest(tsItem, false, i);
                }
            }
        }
    }

    private void downloadFromCdn(final TsItem tsItem, final int stream,
                                 final int position, final long unbindBitrate) {
        // The route is recorded before the completion check, so a cached segment still marks the
        // route as CDN.
        recordRoute(position, tsItem.index, tsItem.fileId, 2);
        if (tsPool.isCompleted(tsItem.index)) {
            return;
        }

        DownloadBean bean = tsPool.request(tsItem);
        if (bean == null) {
            return;
        }
        // Stops any UDP load of the same fileId so the segment is fetched only over CDN from here
        // on.
        if (loaderClient != null) {
            loaderClient.stopLoader(tsItem.fileId);
        }

        //请求第一个ts
        if (tsItem.index == 0 && !TextUtils.isEmpty(tsItem.url)) {
            bean.setStream(stream);
            onDataReceived(tsItem.fileId, null);
            return;
        }

        if (cdnLoader == null) {
            cdnLoader = new CdnDownloader();
        }

        String url = HlsResourceUtil.appendAppKey(tsItem.url, stream);
        cdnLoader.download(tsItem.fileId, url, new CdnDownloader.DownloadListener() {
            @Override
            public void onStart(String fileId, String targetUrl) {
                if (destroyed) {
                    return;
                }
                DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
                if (debugDialog != null) {
                    debugDialog.cdnStart(fileId, targetUrl);
                }

                EventReporter.INSTANCE.cdnStart(tsItem.index, fileId, targetUrl, unbindBitrate,
                        resourceProvider.addUrl(tsItem.resourceKey));
            }

            @Override
            public void onProgress(String fileId, int totalSize, int progress) {
                if (destroyed) {
                    return;
                }
                DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
                if (debugDialog != null) {
                    debugDialog.cdnUpdate(fileId, progress);
                }
            }

            @Override
            public void onSuccess(String fileId, int size, String URL, byte[] data,
                                  long cost, int retryTimes, String serverIp) {
                if (destroyed) {
                    return;
                }
                // The count is taken before onDataReceived completes the segment.
                downloadedBytes += size;
                onDataReceived(fileId, data);
                // Example: 2048 bytes in 500 ms gives 2048/1024 = 2, then 2 * 1000 / 500 = 4 KB/s.
                float f = size / 1024 * 1000 / cost;
                speed = f;
                String msg = serverIp + ",速度=" + f + "KB/s,耗时=" + cost + "ms"
                        + ",重试次数=" + retryTimes + ",片段时长=" + tsItem.duration;
                EventReporter.INSTANCE.cdnStop(tsItem.index, fileId, URL, msg);
            }
        });
    }

    /**
     * Only the item at list position 0 updates route, currentFileId and currentIndex.
     */
    private void recordRoute(int position, int index, String fileId, int route) {
        if (position == 0) {
            this.route = route;
            currentFileId = fileId;
            currentIndex = index;
        }
    }

    private UdpResultCode udpRequest(TsItem item, boolean bufferingFix, int position) {
        if (destroyed) {
            LogUtil.e("TsRequester", "udpRequest already destroy");
            return UdpResultCode.getDestroyCode();
        }

        // An already completed segment counts as a UDP success and starts nothing.
        if (tsPool.isCompleted(item.index)) {
            recordRoute(position, item.index, item.fileId, 1);
            return UdpResultCode.getSuccessCode();
        }

        List<Host> hosts = hostCache.parseHost(item.hostKey);
        if (hosts == null) {
            LogUtil.e("TsRequester", "节点的缓存机制有BUG");
            return UdpResultCode.getHostErrorCode();
        }

        // currentItem is set before the requesting check, so an item already in flight can still
        // be picked up by assistDownload.
        if (position == 0 && !bufferingFix) {
            currentItem = item;
        }

        // A download already in flight for this index is not started again and is reported as
        // success.
        if (tsPool.isRequesting(item.index)) {
            recordRoute(position, item.index, item.fileId, 1);
            return UdpResultCode.getSuccessCode();
        }

        int request_error;
        // The client is created with logging switched on or off to match Logger, before any host
        // busy check.
        if (loaderClient == null) {
            loaderClient = new LoaderClient(VcContext.INSTANCE.getAppKey(),
                    VcContext.INSTANCE.getClientId(),
                    4);
            loaderClient.openLog(Logger.isEnabled());
        }

        // Only hosts that the loader does not report as busy are used.
        List<Host> freeHosts = new ArrayList<>();
        for (Host host : hosts) {
            if (host != null && !loaderClient.isHostBusy(host)) {
                freeHosts.add(host);
            }
        }

        // Both branches return the same host busy code and only the log differs.
        if (freeHosts.isEmpty()) {
            if (position != 0 && hosts.size() <= position) {
                return UdpResultCode.getHostBusyCode();
            }
            LogUtil.e("TsRequester", "节点的释放逻辑有BUG");
            return UdpResultCode.getHostBusyCode();
        }

        loaderClient.setLoaderConfig(VcContext.INSTANCE.getConfig());
        // A bufferingFix request goes to every free host, and a normal one goes only to the first.
        request_error = bufferingFix
                ? loaderClient.udpBloatedRequest(item.fileId, item.fileSize, freeHosts, this, this)
                : loaderClient.udpRequest(item.fileId, item.fileSize, freeHosts.get(0), this, this);

        // The pool entry is registered only after the loader accepts the request, and the route is
        // then recorded as UDP.
        if (request_error == 1 || request_error == 5) {
            recordRoute(position, item.index, item.fileId, 1);
            tsPool.request(item);
            return UdpResultCode.getSuccessCode();
        }

        if (request_error == 3) {
            LogUtil.e("TsRequester", "HOST_BUSY, " + "节点队列逻辑有BUG");
        } else if (request_error == 4) {
            LogUtil.e("TsRequester", "LOADER_BUSY, " + "下载队列释放逻辑有BUG");
        }

        // Any other loader code is returned as is in a new UdpResultCode.
        return new UdpResultCode(request_error);
    }

    /**
     * The pool is left alone, and the clients are not set to null, so a later call after destroy
     * stops at the destroyed checks instead.
     */
    public void destroy() {
        LogUtil.d("TsRequester", "destroy");
        destroyed = true;
        if (cdnLoader != null) {
            cdnLoader.cancelAll();
        }

        if (loaderClient != null) {
            loaderClient.release();
        }

        route = 0;
        currentFileId = null;
        currentIndex = -1;
        downloadedBytes = 0;
        speed = 0;
    }

    /**
     * True only while the CDN downloader reports this fileId as downloading, not after it has
     * finished.
     */
    private boolean isCached(String fileId) {
        return cdnLoader != null && cdnLoader.isDownloading(fileId);
    }

    /**
     * Shared end point for CDN and UDP data: the bean is found by fileId, and an unknown fileId is
     * ignored.
     */
    private void onDataReceived(String fileId, byte[] data) {
        DownloadBean bean = tsPool.getBeanByFileId(fileId);
        if (bean == null) {
            return;
        }
        // The data is stored before the completion check, so a second arrival for an already
        // completed segment replaces its bytes but does not complete it again.
        bean.setData(data);

        if (tsPool.isCompleted(bean.getIndex())) {
            return;
        }

        // If this segment is the one playback start was delayed for, the delay is reported and
        // released before waiters are woken.
        if(playState.getDelayIndex() == bean.getIndex()) {
            UdpReporter.reportUdpDelayedPlayStart(VcContext.INSTANCE.getExecuteDuration());
            playState.releaseStartDelay();
        }
        // Moving the bean to completed releases every thread blocked in TsPool.awaitBean on this
        // fileId.
        tsPool.onDownloadComplete(bean);
    }

    public int getDownloadedBytes() {
        return downloadedBytes;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Null until the UDP loader has been created.
     */
    public List<Authority> getAllAuthorities() {
        return loaderClient == null ? null : loaderClient.getAllAuthorityList();
    }

    public List<Authority> getRunningAuthorities() {
        return loaderClient == null ? null : loaderClient.getRunningAuthorityList();
    }

    /**
     * With no route recorded yet (route 0) CDN is always chosen. Otherwise CDN is chosen while
     * time is below the threshold for the current route, for example below the UDP-to-CDN time
     * while on UDP.
     */
    public boolean shouldUseCdn(long time) {
        if (route == 1) {
            return time < VcContext.INSTANCE.getUdpToCdnTime();
        } else if (route == 2) {
            return time < VcContext.INSTANCE.getCdnToUdpTime();
        }
        return true;
    }

    public void setRoute(int route) {
        this.route = route;
    }

    public int getRoute() {
        return route;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Reports the node switch only if VcContext does not already hold that code for the file, then
     * returns the first free host from the segment's host list, or null if the segment is unknown,
     * its hosts cannot be parsed or all are busy.
     */
    @Override
    public Host replaceHost(int taskId, String fileId, String oldIp, int code, String message) {
        if (destroyed) {
            return null;
        }

        if (!VcContext.INSTANCE.containSwitchHostMsg(code, fileId)) {
            UdpReporter.reportNodeSwitch(oldIp, fileId, message);
        }

        DownloadBean bean = tsPool.getBeanByFileId(fileId);
        if (bean == null) {
            return null;
        }

        List<Host> hosts = hostCache.parseHost(bean.getHostKey());
        if (hosts == null) {
            LogUtil.e("TsRequester", "节点的缓存机制有BUG, 无法切换节点");
            return null;
        }

        for (Host host : hosts) {
            if (host != null && !loaderClient.isHostBusy(host)) {
                return host;
            }
        }
        LogUtil.e("TsRequester", "没有找到空闲的节点, 无法切换节点， oldIp " + oldIp);
        return null;
    }

    @Override
    public void loadStart(int taskId, Authority authority, String fileId) {
        if (destroyed) {
            return;
        }

        LogUtil.d("TsRequester", "loadStart, task_" + taskId + ", " + authority + " 开始下载 " + fileId);
        DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
        if (debugDialog != null) {
            debugDialog.udpStart(fileId, authority, "IDLE");
        }

        DownloadBean bean = tsPool.getBeanByFileId(fileId);
        if (bean == null) {
            return;
        }

        String msg = authority.mIp + " 开始下载，ts时长：" + bean.getDuration() + "ms";
        EventReporter.INSTANCE.udpStart(bean.getIndex(), bean.getFileId(), msg, resourceProvider.addUrl(bean.getResourceKey()));
    }

    @Override
    public void tunnelStart(int taskId, Authority authority, String fileId) {
        if (destroyed) {
            return;
        }
        LogUtil.d("TsRequester", "tunnelStart, task_" + taskId + ", " + authority);
        DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
        if (debugDialog != null) {
            debugDialog.udpStart(fileId, authority, "TUNNEL");
        }

        DownloadBean bean = tsPool.getBeanByFileId(fileId);
        if (bean == null) {
            return;
        }
        String msg = "请求打开" + authority.mIp + ":" + authority.mPort;
        EventReporter.INSTANCE.tunnelStart(bean.getIndex(), bean.getFileId(), msg);
    }

    @Override
    public void tunnelEnd(int taskId, Authority authority, String fileId, int result, long spendTime) {
        if (destroyed) {
            return;
        }

        DownloadBean bean = tsPool.getBeanByFileId(fileId);
        if (bean == null) {
            return;
        }
        // Result 2 is logged as opened, any other result as a tunnel timeout.
        String msg = (result == 2 ? "打开成功, " : "打通道超时, ") + authority.mIp + "，耗时" + spendTime + "ms";
        LogUtil.d("TsRequester", "tunnelEnd: " + msg);
        EventReporter.INSTANCE.tunnelStop(bean.getIndex(), bean.getFileId(), msg);
    }

    @Override
    public void subscribeStart(int taskId, Authority authority, String fileId, PageBitmap pageBitmap) {
        if (destroyed) {
            return;
        }

        LogUtil.d("TsRequester", "subscribeStart, task_" + taskId + ", " + pageBitmap);
        DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
        if (debugDialog != null) {
            debugDialog.udpData(fileId, authority, "SUBSCRIBE", pageBitmap.mStart, pageBitmap.mEnd);
        }

        DownloadBean bean = tsPool.getBeanByFileId(fileId);
        if (bean == null) {
            return;
        }
        String msg = authority.mIp + " 订阅[" + pageBitmap.mStart + "," + pageBitmap.mEnd + "]";
        EventReporter.INSTANCE.subscribeStart(bean.getIndex(), bean.getFileId(), msg);
    }

    @Override
    public void subscribeEnd(int taskId, Authority authority, String fileId, PageBitmap pageBitmap, int result, String error, long spendTime) {
        if (destroyed) {
            return;
        }

        DownloadBean bean = tsPool.getBeanByFileId(fileId);
        if (bean == null) {
            return;
        }
        String msg = authority.mIp + ", " + error + ", 耗时" + spendTime + "ms";
        LogUtil.d("TsRequester", "subscribeEnd: " + msg);
        EventReporter.INSTANCE.subscribeStop(bean.getIndex(), bean.getFileId(), msg);
    }

    @Override
    public void bitmapStart(int taskId, Authority authority, String fileId, PageBitmap bitmap) {
        if (destroyed) {
            return;
        }
        LogUtil.d("TsRequester", "bitmapStart, task_" + taskId + ", " + bitmap);
        DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
        if (debugDialog != null) {
            debugDialog.udpData(fileId, authority, "DATA", bitmap.mStart, bitmap.mEnd);
        }

        DownloadBean bean = tsPool.getBeanByFileId(fileId);
        if (bean == null) {
            return;
        }
        String msg = authority.mIp + " 请求数据[" + bitmap.mStart + "," + bitmap.mEnd + "]";
        EventReporter.INSTANCE.bitmapStart(bean.getIndex(), bean.getFileId(), msg);
    }

    @Override
    public void receivedPacket(int taskId, Authority authority, String fileId, PageBitmap bitmap, int receivedBytes, long startTime, long endTime, int speed) {
        if (destroyed) {
            return;
        }

        DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
        if (debugDialog != null) {
            debugDialog.udpUpdate(fileId, authority, speed, startTime, endTime);
            // Per-packet details are shown only for the file recorded at list position 0.
            if (fileId.equals(currentFileId)) {
                debugDialog.packetInfoUpdate(taskId, fileId, receivedBytes, bitmap);
            }
        }
    }

    @Override
    public void onBitmapEnd(int taskId, Authority authority, String fileId, PageBitmap bitmap, int result, String error, long spendTime) {
        if (destroyed) {
            return;
        }
        LogUtil.d("TsRequester", "onBitmapEnd, task_" + taskId + ", " + bitmap);

        DownloadBean bean = tsPool.getBeanByFileId(fileId);
        if (bean == null) {
            return;
        }
        // A spendTime of 0 shows 0KB/s instead of dividing by zero. Example: 204800 bytes in 2000
        // ms gives 200 * 1000 / 2000 = 100KB/s.
        String avgSpeed = spendTime == 0 ? "0KB/s" : bean.getFileLength() / 1024 * 1000 / spendTime + "KB/s";
        String msg = authority.mIp + " 请求完成[" + bitmap.mStart + "," + bitmap.mEnd + "]，平均速度：" + avgSpeed + "，耗时" + spendTime + "ms";
        EventReporter.INSTANCE.bitmapStop(bean.getIndex(), bean.getFileId(), msg);
    }

    @Override
    public void loadSuccess(int taskId, Authority authority, String fileId, byte[] bytes) {
        if (destroyed) {
            return;
        }

        LogUtil.d("TsRequester", "loadSuccess, task_" + taskId + ", " + authority + " 下载完成 " + fileId);
        // The segment is completed before the event is reported, so waiters are not held back by
        // reporting.
        onDataReceived(fileId, bytes);
        DownloadBean bean = tsPool.getBeanByFileId(fileId);
        if (bean == null) {
            return;
        }
        EventReporter.INSTANCE.udpStop(bean.getIndex(), bean.getFileId(), authority.mIp + " 请求完成");
    }

    /**
     * Called from TsPool when older segments are dropped; does nothing before the UDP loader
     * exists or for a null fileId.
     */
    public void recycleItem(String fileId) {
        if(loaderClient != null && fileId != null){
            loaderClient.recycleItem(fileId);
        }
    }
}
