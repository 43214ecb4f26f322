/*
 * Local HTTP server for a player. Request paths ending in .m3u8 get playlist text from the primary
 * PlayerClient, and every other path is taken as a segment name and served from the DownloadBean
 * the primary returns. play and playUrls create and start a primary and a secondary PlayerClient.
 * onPlayerReady from the primary starts preloading on the secondary. The listener is stored only
 * by start, so sessions can be created only after start. c() marks the server stopped, releases
 * the primary, clears the listener and cancels the status timer.
 */
package com.zalnotix.vc;

import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lordara.base.utils.Md5Util;
import com.zalnotix.base.http.callback.HttpObserver;
import com.zalnotix.base.http.request.error.HttpError;
import com.zalnotix.loader.bean.Authority;
import com.zalnotix.vc.bean.DownloadBean;
import com.zalnotix.vc.bean.report.MomentItem;
import com.zalnotix.vc.bean.request.ReportReq;
import com.zalnotix.vc.player.PlayerClient;
import com.zalnotix.vc.ui.DebugDialog;
import com.zalnotix.vc.util.HandlerTimer;
import com.zalnotix.vc.util.HlsResourceUtil;
import com.zalnotix.vc.util.LogUtil;
import com.zalnotix.vc.util.UdpReporter;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

class VcHttpServer extends NanoHTTPD implements
        VcListener, PlayerClient.PlayerCallback {

    /**
     * Zero means the timer has no baseline yet, so the first ticks that pass its checks only
     * record the time.
     */
    private long lastReportTime = 0;
    private VcListener listener;
    private int port;
    private HandlerTimer reportTimer;
    private PlayerClient primarySession;
    private PlayerClient secondarySession;
    /**
     * True after play and false after playUrls; it is passed to getPlaylistUrl when a playlist is
     * requested.
     */
    private boolean singleUrlMode = false;
    /**
     * Set once by onPlayerReady. Secondary sessions created after that are synced as soon as they
     * are made.
     */
    private boolean secondaryEnabled = false;
    /**
     * Volatile because request threads and the timer read it without holding the lock that c()
     * uses.
     */
    private volatile boolean stopped = false;

    VcHttpServer(int port) {
        super(port);
        LogUtil.d("HttpServer", "port: " + port);
        this.port = port;
    }

    @Override
    public Response a(l session) {
        String url = session.f();
        LogUtil.d("HttpServer", "url: " + url);

        // The session is read once into a local, so a concurrent c() that nulls the field cannot
        // change it partway through the request.
        PlayerClient player = primarySession;
        if (stopped || player == null) {
            return super.a(session);
        }

        // Any path not ending exactly in .m3u8 counts as a segment, including paths that carry a
        // query string.
        boolean isTS = !url.endsWith(".m3u8");
        if (isTS) {
            // Drops one leading slash, so "/abc" becomes "abc". The result is both the lookup key
            // and, for non-vd data, the expected MD5 of the body.
            url = url.substring((url.startsWith("/") ? 1 : 0), url.length());
        } else {
            String m3u8Response = player.getPlaylistUrl(singleUrlMode);
            return buildM3u8Response(m3u8Response);
        }

        // Taken before getDownloadBean so that buildTsResponse can report how many milliseconds
        // the lookup took.
        long t = SystemClock.elapsedRealtime();
        DownloadBean downloadBean = player.getDownloadBean(url);
        return buildTsResponse(url, downloadBean, t);
    }

    private Response buildM3u8Response(String urls) {
        if (!TextUtils.isEmpty(urls)) {
            LogUtil.d("HttpServer", "getM3u8Response: " + urls);
            try {
                // ISO-8859-1 maps each character to a single byte. Empty text or an encoding
                // failure falls through to INTERNAL_ERROR with no body.
                byte[] bytes = urls.getBytes("ISO-8859-1");
                InputStream is = new ByteArrayInputStream(bytes);
                return a(Response.Status.OK, "video/x-mpegURL", is, bytes.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return a(Response.Status.INTERNAL_ERROR, "text/plain", null, 0);
    }

    private Response buildTsResponse(String url, DownloadBean downloadBean, long t) {
        t = SystemClock.elapsedRealtime() - t;
        if (downloadBean != null) {
            Response response;
            // Stream-mode beans are piped from openStream without a length. A null stream becomes
            // an error text response, so the player skips the segment.
            if (downloadBean.isStreamWay()) {
                // 流媒体
                InputStream bis = openStream(downloadBean);
                if (bis != null) {
                    LogUtil.e("HttpServer", "返回数据给播放器 ts: " + url + ", 请求成功，数据流");
                    EventReporter.INSTANCE.tsStop(downloadBean.getIndex(), url, "请求成功，数据流，耗时" + t + "ms");
                    response = a(Response.Status.OK, "video/mpeg", bis);
                } else {
                    // 跳过当前分片，如果数据流为空。
                    response = buildErrorResponse(url, downloadBean.getIndex(), "跳过片段，数据流为空", t);
                }
            } else {
                byte[] data = downloadBean.getData();
                // vd data is served without a digest check. Only null or empty data is turned into
                // an error response.
                if (downloadBean.vd()) {
                    if (data == null || data.length == 0) {
                        response = buildErrorResponse(url, downloadBean.getIndex(), "请求成功, 返回404", t);
                    } else {
                        response = buildDataResponse(url, downloadBean.getIndex(), data, "请求成功, vd", t);
                    }
                } else {
                    if (data != null && data.length != 0) {
                        // Non-vd data is served only when its MD5 digest equals the segment name.
                        // Any mismatch is answered with an error message instead of the bytes.
                        if (url.equals(Md5Util.digestBytes(data))) {
                            response = buildDataResponse(url, downloadBean.getIndex(), data, "请求成功", t);
                        } else {
                            response = buildErrorResponse(url, downloadBean.getIndex(), "MD5 不对", t);
                        }
                    } else {
                        response = buildErrorResponse(url, downloadBean.getIndex(), "返回 404 或退出下载器", t);
                    }
                }
            }
            return response;
        } else {
            // Once stopped, the failure is no longer logged or reported.
            if (!stopped) {
                EventReporter.INSTANCE.tsStop(-1, url, "请求失败，耗时" + t + "ms");
                LogUtil.e("HttpServer", "返回数据给播放器 failed, ts: " + url);
            }
            return a(Response.Status.INTERNAL_ERROR, "text/plain", null, 0);
        }
    }

    private Response buildDataResponse(String url, int index, byte[] bytes, String msg, long t) {
        LogUtil.e("HttpServer", "返回数据给播放器 ts: " + url + ", " + msg);
        EventReporter.INSTANCE.tsStop(index, url, msg + "，耗时" + t + "ms");
        InputStream bis = new ByteArrayInputStream(bytes);
        return a(Response.Status.OK, "video/mpeg", bis, bytes.length);
    }

    /**
     * Error messages go out with Status.OK and a plain-text body, not an HTTP error status.
     * Logging and reporting are skipped once the server is stopped.
     */
    private Response buildErrorResponse(String url, int index, String msg, long t) {
        if (!stopped) {
            LogUtil.e("HttpServer", "返回数据给播放器 ts: " + url + ", " + msg);
            EventReporter.INSTANCE.tsStop(index, url, msg + "，耗时" + t + "ms");
        }
        return a(Response.Status.OK, "text/plain", msg);
    }

    public void start(@NonNull VcListener listener) throws IOException {
        // If k() returns true nothing happens, so the listener and the timer are not replaced.
        if (k()) {
            return;
        }

        // An IOException from here propagates to HttpServerFactory, which moves on to the next
        // port. The listener is stored only after this call succeeds.
        super.j();
        this.listener = listener;
        startReportTimer(listener);
        EventReporter.INSTANCE.vcStart();
        // Sends the resource JSON that an earlier server saved in reportStatus, then clears it so
        // it is sent only once.
        UdpReporter.reportLaunch(port, VcContext.INSTANCE.getLastDownloadResource());
        VcContext.INSTANCE.setLastDownloadResource(null);
    }

    /**
     * c() does not touch the secondary session, so release closes that session separately.
     */
    public void release() {
        c();
        closeSecondarySession();
    }

    public synchronized void closeSecondarySession() {
        if (secondarySession != null) {
            secondarySession.release();
        }
        secondarySession = null;
    }

    @Override
    public void c() {
        super.c();

        // Set before the primary is released, so requests arriving meanwhile fall back to super.a.
        // Port 0 makes getPort return 0 after stopping.
        stopped = true;
        port = 0;
        synchronized (this) {
            if (primarySession != null) {
                primarySession.release();
                primarySession = null;
            }
            listener = null;
        }
        stopReportTimer();
        EventReporter.INSTANCE.vcStop();
        UdpReporter.reportClose();
        reportStatistics();
    }

    /**
     * Only the first session is accepted; later calls, and calls after stopping, are ignored.
     */
    public synchronized void setPrimarySession(@NonNull PlayerClient player) {
        if (stopped || primarySession != null) return;
        primarySession = player;
    }

    /**
     * Unlike tryPrimary, this path does not register this server as the session's player callback.
     */
    public synchronized void play(@NonNull String url) {
        if (stopped || listener == null) return;
        singleUrlMode = true;
        if (primarySession == null) {
            primarySession = new PlayerClient(HlsResourceUtil.extractHost(url));
            primarySession.setListener(listener);
        }
        primarySession.start(url);
    }

    /**
     * With no secondary yet, the first URL goes to the primary if their video ids match, otherwise
     * to the secondary, and a second URL always goes to the secondary. Once a secondary exists,
     * only element 1 (or element 0 for a one-item list) is passed on. For example, [A, B] with no
     * sessions creates a primary for A and a secondary for B. A later [C, D] sends only D to the
     * secondary.
     */
    public synchronized void playUrls(@NonNull List<String> urls) {
        if (urls.isEmpty()) {
            return;
        }
        if (stopped || listener == null) return;
        singleUrlMode = false;
        if (secondarySession == null) {
            String url = urls.get(0);
            String videoId = HlsResourceUtil.extractHost(url);
            if (!tryPrimary(url, videoId, listener)) {
                startSecondary(url, videoId);
            }
            if (urls.size() > 1) {
                url = urls.get(1);
                startSecondary(url, HlsResourceUtil.extractHost(url));
            }
        } else {
            String url = urls.size() == 1 ? urls.get(0) : urls.get(1);
            startSecondary(url, HlsResourceUtil.extractHost(url));
        }
    }

    /**
     * A primary created here uses the same videoId it is compared against, so it always matches
     * and returns true.
     */
    private boolean tryPrimary(String url, String videoId, VcListener listener) {
        if (primarySession == null) {
            primarySession = new PlayerClient(videoId);
            primarySession.setPlayerCallback(this);
            primarySession.setListener(listener);
        }
        if (primarySession.getVideoId().equals(videoId)) {
            primarySession.start(url);
            return true;
        }
        return false;
    }

    /**
     * Its listener is this server, so the secondary's VcListener queries go through the delegating
     * methods below. If the videoId differs from the existing secondary, the URL is silently
     * ignored.
     */
    private void startSecondary(String url, String videoId) {
        if (secondarySession == null) {
            secondarySession = new PlayerClient(videoId);
            secondarySession.setListener(this);
            if (secondaryEnabled) {
                syncSession(secondarySession);
            }
        }
        if (secondarySession.getVideoId().equals(videoId)) {
            secondarySession.start(url);
        }
    }

    public void stopPrimary() {
        PlayerClient player = primarySession;
        if (player != null) {
            player.stop();
        }
    }

    public void handleUri(Uri uri) {
        PlayerClient player = primarySession;
        if (player != null) {
            player.load(uri);
        }
    }

    private void stopReportTimer() {
        HandlerTimer timer = reportTimer;
        if (timer != null) {
            timer.cancel();
        }
        reportTimer = null;
    }

    /**
     * Sends a request whose success and error callbacks both do nothing, so failures go unnoticed.
     */
    private void reportStatistics() {
        PlayerClient player = primarySession;
        if (player == null) {
            return;
        }
        ReportReq req = new ReportReq(VcContext.INSTANCE.getAppKey(), VcContext.INSTANCE.getResourceId(),
                VcContext.INSTANCE.getPackageName(), VcContext.INSTANCE.getExecuteDuration(),
                player.getDownloadedBytes(), player.getAuthorities());
        req.execute(new HttpObserver() {
            @Override
            public void onHttpSuccess(String url, Object result) {

            }

            @Override
            public void onHttpError(String url, int statusCode, HttpError error) {

            }
        }, null);
    }

    private void startReportTimer(final VcListener listener) {
        // The baseline is reset and any earlier timer cancelled, so a restart begins a fresh
        // baseline.
        lastReportTime = 0;
        stopReportTimer();
        reportTimer = new HandlerTimer();
        reportTimer.schedule(new Runnable() {
            @Override
            public void run() {
                DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
                // Every tick does nothing unless the server is running, k() returns true, a debug
                // dialog exists and the listener reports that it is playing.
                if (stopped || !k() || debugDialog == null) {
                    return;
                }

                if (!listener.isPlaying()) {
                    return;
                }

                // The moment report goes out on every qualifying tick, before the one-minute
                // check.
                if (EventReporter.INSTANCE.isOpen()) {
                    String earlyAlertMsg = debugDialog.getGlobalMsg();
                    List<MomentItem> playMsgList = debugDialog.getMomentItemList();
                    EventReporter.INSTANCE.momentReport(earlyAlertMsg, playMsgList);
                }

                long t = SystemClock.elapsedRealtime();
                if (lastReportTime == 0) {
                    lastReportTime = t;
                    return;
                }
                // Status is sent only after more than 60 s have passed since the baseline. For
                // example, with a baseline of 100000 ms, a tick at 160001 reports and moves the
                // baseline to 160001.
                if (t - lastReportTime > 60 * 1000) {
                    lastReportTime = t;
                    reportStatus(listener);
                }
            }
        }, 2000, 0, -1);
    }

    private void reportStatus(VcListener listener) {
        PlayerClient session = primarySession;
        if (session == null) {
            return;
        }

        int nodesNumber = 0;
        StringBuilder peerIps = new StringBuilder();
        List<Authority> peers = session.getPeerAuthorities();
        if (peers != null && !peers.isEmpty()) {
            for (int i = 0; i < peers.size(); i++) {
                Authority peer = peers.get(i);
                if (peer != null) {
                    // Adds mValidRate / 1024 for each non-null peer, so rates of 2048 and 3072
                    // give 5. Addresses are joined as "ip:port;ip:port".
                    nodesNumber = (int) (nodesNumber + peer.mValidRate / 1024);

                    // The builder is empty only before the first address, so the separator goes
                    // between entries only.
                    if (!TextUtils.isEmpty(peerIps)) {
                        peerIps.append(";");
                    }
                    peerIps.append(peer.mIp);
                    peerIps.append(":");
                    peerIps.append(peer.mPort);
                }
            }
        } else {
            // With no peers, the session's file count is reported instead.
            nodesNumber = session.getFileCount();
        }

        Map<String, Object> params = UdpReporter.reportStatus(nodesNumber,
                listener.getRunPlayDuration(), listener.getTotalPlayDuration(),
                listener.getTotalBufCount(), listener.getTotalBufDuration(),
                peerIps.toString(), session.getDownloadedBytes());

        // The parameters are saved as JSON only while a secondary exists. The next server's start
        // sends them with its launch report.
        if (secondarySession != null) {
            VcContext.INSTANCE.setLastDownloadResource(new Gson().toJson(params));
        }
    }

    private InputStream openStream(DownloadBean downloadBean) {
        PlayerClient player = primarySession;
        if (player != null) {
            return player.openStream(downloadBean);
        }
        return null;
    }

    public int getPort() {
        return port;
    }

    public boolean isSecondaryActive() {
        PlayerClient session = secondarySession;
        // Counts as active only when a secondary exists and its playlist cache holds entries.
        return session != null && !session.getPlaylistCache().isEmpty();
    }

    public PlayerClient getSecondarySession() {
        return secondarySession;
    }

    /**
     * Each delegating method returns 0 or false while no listener is stored, which covers the time
     * before start and after c().
     */
    @Override
    public long getRunPlayDuration() {
        VcListener listener = this.listener;
        return listener == null ? 0 : listener.getRunPlayDuration();
    }

    @Override
    public long getTotalPlayDuration() {
        VcListener listener = this.listener;
        return listener == null ? 0 : listener.getTotalPlayDuration();
    }

    @Override
    public int getTotalBufCount() {
        VcListener listener = this.listener;
        return listener == null ? 0 : listener.getTotalBufCount();
    }

    @Override
    public long getTotalBufDuration() {
        VcListener listener = this.listener;
        return listener == null ? 0 : listener.getTotalBufDuration();
    }

    @Override
    public long getBufferedDuration() {
        VcListener listener = this.listener;
        PlayerClient session = primarySession;
        if (listener == null || session == null) {
            return 0;
        }

        long playDuration = listener.getBufferedDuration();
        // Returns the primary session's seekTo result for the listener's buffered duration, not
        // the raw listener value.
        return session.seekTo(playDuration);
    }

    @Override
    public boolean isPlaying() {
        VcListener listener = this.listener;
        return listener != null && listener.isPlaying();
    }

    @Override
    public boolean isBufferLoading() {
        VcListener listener = this.listener;
        return listener != null && listener.isBufferLoading();
    }

    /**
     * tryPrimary registers this server as the primary's callback, so the ready signal syncs the
     * current secondary and any created later.
     */
    @Override
    public void onPlayerReady() {
        if (stopped) {
            return;
        }
        secondaryEnabled = true;
        PlayerClient player = secondarySession;
        if (player != null) {
            syncSession(player);
        }
    }

    @Override
    public void onM3u8Error(String message) {
    }

    private void syncSession(@NonNull PlayerClient player) {
        PlayerClient session = primarySession;
        if (session == null) {
            return;
        }
        // The concurrency limit is copied from the primary's segment count only while the
        // secondary has no segments of its own. Preloading starts either way.
        if (player.getTsCount() == 0) {
            // 设置最大并发数
            player.setMaxConcurrency(session.getTsCount());
        }
        player.startPreload();
    }
}
