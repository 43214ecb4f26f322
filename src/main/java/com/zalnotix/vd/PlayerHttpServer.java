/*
 * A local NanoHTTPD server that answers the video player's requests for the HLS playlist and its
 * segments from a PlayerClient, and forwards the player's VcListener statistics to reporters.
 * start() stores the listener, schedules a timer for moment and status reports, and reports the
 * start. loadResource() or setSegmentLoader() then supplies the PlayerClient that serve() reads
 * from. c() marks the server stopped, releases the loader, listener and timer, and sends the
 * closing reports. Request threads, the timer and the getters read the fields through local copies
 * and the volatile flag while c() clears them.
 */
package com.zalnotix.vd;

import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalnotix.base.http.callback.HttpObserver;
import com.zalnotix.base.http.request.error.HttpError;
import com.zalnotix.loader.bean.Authority;
import com.zalnotix.vd.player.PlayerClient;
import com.zalnotix.vd.bean.DownloadBean;
import com.zalnotix.vd.bean.report.MomentItem;
import com.zalnotix.vd.bean.request.ReportReq;
import com.zalnotix.vd.ui.DebugDialog;
import com.zalnotix.vd.util.HandlerTimer;
import com.zalnotix.vd.util.HlsUtil;
import com.zalnotix.vd.util.LogUtil;
import com.zalnotix.vd.util.UdpReporter;
import com.lordara.base.utils.Md5Util;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

/**
 * 给播放器提供 HTTP 服务
 */

class PlayerHttpServer extends NanoHTTPD implements VcListener,
        PlayerClient.CompletionListener {
    private VcListener playerListener;
    private PlayerClient segmentLoader;
    /**
     * Time of the last status report on the elapsedRealtime clock. 0 means none yet, so the first
     * playing tick only records the time.
     */
    private long lastReportTime = 0L;
    private HandlerTimer timer;
    /**
     * Set by c() and never cleared again. It is read from NanoHTTPD request threads and the timer,
     * hence volatile.
     */
    private volatile boolean stopped = false;
    /**
     * Reset to 0 by c(), so getPort() returns 0 after the server stops.
     */
    private int port;

    PlayerHttpServer(int port) {
        super(port);
        LogUtil.d("HttpServer", "port: " + port);
        this.port = port;
    }

    /**
     * Paths ending in .m3u8 get the loader's playlist. Any other path is taken as a segment name
     * after one leading slash is dropped, so "/abc.ts" becomes "abc.ts". Before a loader exists or
     * after stop, NanoHTTPD's default handling answers.
     */
    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        String url = session.getUri();
        LogUtil.d("HttpServer", "url: " + url);
        // Read once so that c() setting the field to null during a request cannot cause a
        // NullPointerException below.
        PlayerClient loader = segmentLoader;
        if (stopped || loader == null) {
            return super.serve(session);
        }
        if (url.endsWith(".m3u8")) {
            String m3u8 = loader.getM3u8Url();
            return buildM3u8Response(m3u8);
        }

        int start = 0;
        if (url.startsWith("/")) {
            // 去掉前面的斜杠
            start = 1;
        }
        String address = url.substring(start, url.length());
        // Taken before the lookup, so the reported duration covers the time getDownloadBean spends
        // getting the segment.
        long startTime = SystemClock.elapsedRealtime();
        DownloadBean bean = loader.getDownloadBean(address);
        return serveSegment(address, bean, startTime);
    }

    /**
     * The playlist is encoded as ISO-8859-1 and its byte count is the content length. An empty
     * playlist or an encoding exception gives an empty 500 response.
     */
    private NanoHTTPD.Response buildM3u8Response(String m3u8) {
        if (!TextUtils.isEmpty(m3u8)) {
            LogUtil.d("HttpServer", "getM3u8Response: " + m3u8);
            byte[] m3u8Bytes = null;
            try {
                m3u8Bytes = m3u8.getBytes("ISO-8859-1");
                ByteArrayInputStream bais = new ByteArrayInputStream(m3u8Bytes);
                return newFixedLengthResponse(
                        NanoHTTPD.Response.Status.OK, "video/x-mpegURL", bais,
                        m3u8Bytes.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, null, 0);
    }

    /**
     * A vd bean is served as it is. Any other bean is served only if its data's digest matches the
     * requested name, and a missing bean gives 500. Empty data and a digest mismatch are answered
     * with status 200 and a plain-text message, not segment bytes.
     */
    private NanoHTTPD.Response serveSegment(String name, DownloadBean bean, long startTime) {
        long duration = SystemClock.elapsedRealtime() - startTime;
        if (bean != null) {
            byte[] result = bean.getData();
            if (bean.vd()) {
                if (result == null || result.length == 0) {
                    return respondWithText(name, bean.getIndex(), "请求成功, 返回404", duration);
                }
                return respondWithData(name, bean.getIndex(), result, "请求成功, vd", duration);
            }
            if (result == null || result.length == 0) {
                return respondWithText(name, bean.getIndex(), "返回 404 或退出下载器", duration);
            }
            // The requested name acts as a content check: the bytes go out only when
            // Md5Util.digestBytes of them equals that name.
            String md5Name = Md5Util.digestBytes(result);
            if (!name.equals(md5Name)) {
                return respondWithText(name, bean.getIndex(), "MD5 不对", duration);
            }
            return respondWithData(name, bean.getIndex(), result, "请求成功", duration);
        }
        if (!stopped) {
            // With no bean, no segment index is known, so -1 is reported.
            int index = -1;
            EventReporter.INSTANCE.tsStop(index, name, "请求失败，耗时" + duration + "ms");
            LogUtil.e("HttpServer", "返回数据给播放器 failed, ts: " + name);
        }
        return newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, null, 0);
    }

    /**
     * Logs and reports the segment as served together with its lookup time, then sends the bytes
     * as video/mpeg with an exact length. Unlike respondWithText, it reports even after stop.
     */
    private NanoHTTPD.Response respondWithData(String name, int index, byte[] data, String msg, long duration) {
        String vertMsg = msg;
        LogUtil.e("HttpServer", "返回数据给播放器 ts: " + name + ", " + vertMsg);
        EventReporter.INSTANCE.tsStop(index, name, vertMsg + "，耗时" + duration + "ms");
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        return newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "video/mpeg", bais, data.length);
    }

    /**
     * Reports only while running, so requests that finish after c() add no events.
     */
    private NanoHTTPD.Response respondWithText(String name, int index, String msg, long duration) {
        if (!stopped) {
            String vertMsg = msg;
            LogUtil.e("HttpServer", "返回数据给播放器 ts: " + name + ", " + vertMsg);
            EventReporter.INSTANCE.tsStop(index, name, vertMsg + "，耗时" + duration + "ms");
        }
        return newFixedLengthResponse(NanoHTTPD.Response.Status.OK, NanoHTTPD.MIME_PLAINTEXT, msg);
    }

    /**
     * Returns without starting or reporting anything if k() returns true. An IOException from
     * super.start() propagates before any field is set, which lets HttpServerFactory move on to
     * the next port.
     */
    public void start(@NonNull VcListener playerListener) throws IOException {
        if (k()) {
            return;
        }
        super.start();
        this.playerListener = playerListener;
        scheduleMomentReport(playerListener);

        // 埋点，开始
        EventReporter.INSTANCE.vcStart();
        // Reports the resource left by the previous session, then clears it so the next start does
        // not report it again.
        UdpReporter.reportStart(port, VcContext.INSTANCE.getLastDownloadResource());
        // 清空上一次
        VcContext.INSTANCE.setLastDownloadResource(null);
    }

    public void release() {
        c();
    }

    @Override
    public void c() {
        super.c();
        stopped = true;
        port = 0;
        synchronized (this) {
            if (segmentLoader != null) {
                segmentLoader.release();
                segmentLoader = null;
            }
            playerListener = null;
        }
        releaseTimer();

        // 埋点，结束
        EventReporter.INSTANCE.vcStop();
        UdpReporter.reportClose();
        reportUsage();
    }

    /**
     * Keeps only the first loader given. Later ones, and any after stop, are ignored.
     */
    public synchronized void setSegmentLoader(@NonNull PlayerClient loader) {
        if (stopped) {
            return;
        }
        if (segmentLoader == null) {
            segmentLoader = loader;
        }
    }

    /**
     * Needs start() to have set the listener. The PlayerClient is created once, from the host of
     * the first playUrl, and is reused for later URLs.
     */
    public synchronized void loadResource(@NonNull String playUrl) {
        if (stopped || playerListener == null) {
            return;
        }
        if (segmentLoader == null) {
            String host = HlsUtil.extractHost(playUrl);
            segmentLoader = new PlayerClient(host);
            segmentLoader.setListener(playerListener);
        }
        segmentLoader.start(playUrl);
    }

    /**
     * Forwards to the loader's resumeStage and does nothing before a loader exists.
     */
    public void pause() {
        PlayerClient loader = segmentLoader;
        if (loader != null) {
            loader.resumeStage();
        }
    }

    public void loadUri(Uri uri) {
        PlayerClient loader = segmentLoader;
        if (loader != null) {
            loader.onUriChanged(uri);
        }
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onM3u8Error(String msg) {

    }

    /**
     * Stops the current timer, if any, and drops it. It runs before a new timer is scheduled and
     * on stop.
     */
    private void releaseTimer() {
        HandlerTimer current = timer;
        if (current != null) {
            current.stop();
        }
        timer = null;
    }

    /**
     * Each player-stat getter copies playerListener once and returns 0 or false after c() has
     * cleared it.
     */
    @Override
    public long getRunPlayDuration() {
        VcListener listener = playerListener;
        if (listener == null) {
            return 0L;
        }
        return listener.getRunPlayDuration();
    }

    @Override
    public long getTotalPlayDuration() {
        VcListener listener = playerListener;
        if (listener == null) {
            return 0L;
        }
        return listener.getTotalPlayDuration();
    }

    @Override
    public int getTotalBufCount() {
        VcListener listener = playerListener;
        if (listener == null) {
            return 0;
        }
        return listener.getTotalBufCount();
    }

    @Override
    public long getTotalBufDuration() {
        VcListener listener = playerListener;
        if (listener == null) {
            return 0L;
        }
        return listener.getTotalBufDuration();
    }

    /**
     * 这里返回的是 PlayerClient 那部分的缓冲时长
     */
    @Override
    public long getBufferedDuration() {
        VcListener listener = playerListener;
        PlayerClient loader = segmentLoader;
        if (listener == null || loader == null) {
            return 0L;
        }
        return loader.getBufferedAt(listener.getBufferedDuration());
    }

    @Override
    public boolean isPlaying() {
        VcListener listener = playerListener;
        return listener != null && listener.isPlaying();
    }

    @Override
    public boolean isBufferLoading() {
        VcListener listener = playerListener;
        return listener != null && listener.isBufferLoading();
    }

    /**
     * Sends a usage request built from VcContext values and the loader's authorities. Both
     * callbacks are empty, so the outcome is ignored.
     */
    private void reportUsage() {
        PlayerClient loader = segmentLoader;
        if (loader == null) {
            return;
        }
        new ReportReq(
                VcContext.INSTANCE.getAppKey(),
                VcContext.INSTANCE.getResourceId(),
                VcContext.INSTANCE.getPackageName(),
                VcContext.INSTANCE.getExecuteDuration(),
                0L,
                loader.getAuthorities())
                .execute(new HttpObserver() {

                    @Override
                    public void onHttpSuccess(String source, Object response) {

                    }

                    @Override
                    public void onHttpError(String source, int httpCode, HttpError error) {

                    }
                }, null);
    }

    /**
     * Replaces any earlier timer and resets the stats clock, with the first run 2000 ms after
     * scheduling. Each run returns early once stopped, when the k() check fails, or when there is
     * no debug dialog. It also does nothing while the player is not playing.
     */
    private void scheduleMomentReport(final VcListener listener) {
        lastReportTime = 0L;
        releaseTimer();
        timer = new HandlerTimer();
        long initialDelay = 2000;
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                DebugDialog debugDialog = VcContext.INSTANCE.getDebugDialog();
                if (stopped || !k() || debugDialog == null) {
                    return;
                }
                if (listener.isPlaying()) {
                    // 上报埋点
                    if (EventReporter.INSTANCE.isOpen()) {
                        String global = debugDialog.getGlobalMsg();
                        List<MomentItem> moments = debugDialog.getMomentItemList();
                        EventReporter.INSTANCE.momentReport(global, moments);
                    }

                    // Status reports are throttled. The first playing tick only stores the time,
                    // and later ticks report once more than 60 s have passed. For example, with 10
                    // s stored, a tick at 65 s is skipped and one at 71 s reports and stores 71 s.
                    long curTime = SystemClock.elapsedRealtime();
                    if (lastReportTime == 0L) {
                        lastReportTime = curTime;
                    } else {
                        // 统计数据上报
                        long time = curTime - lastReportTime;
                        if (time > 60 * 1000) {
                            lastReportTime = curTime;
                            reportPlayStats(listener);
                        }
                    }
                }
            }
        }, initialDelay, 0L, -1);
    }

    /**
     * Sums each authority's mValidRate divided by 1024 into totalFlow and lists the authorities as
     * ip:port joined by semicolons. For example, rates 2048 and 3072 give 2 + 3 = 5. Null entries
     * are skipped, and nothing is sent without a loader.
     */
    private void reportPlayStats(VcListener listener) {
        PlayerClient loader = segmentLoader;
        if (loader == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // 统计
        List<Authority> list = loader.getBackupAuthorities();
        int totalFlow = 0;
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                Authority au = list.get(i);
                if (au != null) {
                    long flow = au.mValidRate / 1024L;
                    // flow is a long, and the compound += narrows the sum back to int.
                    totalFlow += flow;
                    if (!TextUtils.isEmpty(sb)) {
                        sb.append(";");
                    }
                    sb.append(au.mIp);
                    sb.append(":");
                    sb.append(au.mPort);
                }
            }
        }
        // live is always sent as 0.
        long live = 0L;
        UdpReporter.reportStatus(
                totalFlow,
                listener.getRunPlayDuration(),
                listener.getTotalPlayDuration(),
                listener.getTotalBufCount(),
                listener.getTotalBufDuration(),
                sb.toString(),
                live);
    }

    public int getPort() {
        return port;
    }

}
