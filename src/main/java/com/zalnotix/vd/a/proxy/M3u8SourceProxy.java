/*
 * Turns queued M3U8 URLs into a playlist cache on a background thread and serves playlists built
 * from that cache. offerUrl queues a URL, and the worker started by the constructor takes it and
 * requests it with retries. On a valid response the worker stores the config, and it stores the
 * request URL, host list and segments through the string pool, host pool and PlaylistCache.
 * takeUrl polls until the cache holds segments, then builds a playlist from the given index. stop
 * ends the worker and makes both public calls return early.
 */
package com.zalnotix.vd.a.proxy;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalnotix.vd.VcContext;
import com.zalnotix.vd.bean.Host;
import com.zalnotix.vd.bean.request.ResourceResp;
import com.zalnotix.vd.player.HostPool;
import com.zalnotix.vd.player.PlaylistCache;
import com.zalnotix.vd.player.StageChecker;
import com.zalnotix.vd.player.StringPool;
import com.zalnotix.vd.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class M3u8SourceProxy implements SourceProxy {
    /**
     * M3U8地址队列
     */
    private BlockingQueue<String> pendingUrls = new ArrayBlockingQueue<>(10);
    /**
     * 播放列表缓存
     */
    private PlaylistCache controller;
    /**
     * IP池，用于维护IP
     */
    private HostPool hostRanker;
    /**
     * 字符串池，用于缓存请求地址
     */
    private StringPool fileCache;
    /**
     * 只在播放列表为空，也就是第一次请求M3U8文件时检测
     */
    private StageChecker hostSelector;

    /**
     * Called with the URL when a request gives up while the cache is still empty, that is, before
     * anything playable was obtained.
     */
    private SegmentListener segmentListener;

    /**
     * 停止状态，调用stop()后变成true
     */
    private volatile boolean stopped = false;
    /**
     * 是否到来M3U8文件中的最后一个片段
     */
    private boolean endList = false;

    private Thread worker;

    public M3u8SourceProxy(@NonNull PlaylistCache controller, @NonNull StringPool fileCache, @NonNull HostPool hostRanker,
                           @NonNull StageChecker hostSelector, @NonNull SegmentListener segmentListener) {
        this.controller = controller;
        this.fileCache = fileCache;
        this.hostRanker = hostRanker;
        this.hostSelector = hostSelector;
        this.segmentListener = segmentListener;
        // The worker starts as soon as the proxy is built, so every field must be assigned before
        // this call.
        startWorker();
    }

    private void startWorker() {
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // stop interrupts the blocking take; the exception is swallowed and the loop
                // condition then ends the thread.
                while (!stopped) {
                    try {
                        // Once a response marks the list as ended, no more URLs are fetched and
                        // the thread exits even if URLs are still queued.
                        if (endList) {
                            LogUtil.d("DefaultM3u8SourceProxy", "endList, 完成片段的请求");
                            break;
                        }
                        String m3u8 = pendingUrls.take();
                        // Checked again after take because stop may have run while the thread was
                        // blocked.
                        if (stopped) {
                            break;
                        }
                        VcContext.INSTANCE.requestResource(m3u8);
                        boolean success = fetchSegment(m3u8);
                        // A failure after segments exist is not reported, since playback can
                        // continue from the cache.
                        if (!success && controller.isEmpty()) {
                            segmentListener.onSegment(m3u8);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        worker.start();
    }

    private boolean fetchSegment(String reqUrl) {
        M3u8Request request = new M3u8Request();
        ResourceResp resp = null;
        // 最多尝试11次，每次间隔2秒
        int tryCount = 0;
        while (resp == null) {
            // tryCount values 0 through 10 each send a request, so there are at most 11 attempts
            // with 2-second pauses between them, about 20 seconds of waiting; the stopped check
            // lets stop cut the retries short.
            if (stopped || tryCount > 10) {
                return false;
            }
            try {
                if (tryCount > 0) {
                    TimeUnit.SECONDS.sleep(2);
                }
            } catch (InterruptedException e) {
                // An interrupted pause is not repeated; the next request goes out at once and the
                // stopped checks that follow end the work.
                e.printStackTrace();
            }
            resp = request.request(reqUrl);
            tryCount++;
        }
        return handleResponse(reqUrl, resp);
    }

    private boolean handleResponse(String reqUrl, ResourceResp resp) {
        // A response that arrives after stop is discarded, so nothing is written to the cache once
        // stopped.
        if (stopped || resp == null || !resp.isValid()) {
            return false;
        }
        applyResponse(reqUrl, resp);
        return true;
    }

    private void applyResponse(String reqUrl, ResourceResp resp) {
        // 保存配置
        VcContext.INSTANCE.setConfig(resp.cfg);
        // 第一次请求M3U8时，进行一些优化
        if (controller.isEmpty()) {
            hostSelector.checkStageOne(resp.fileList);
        }
        endList = resp.endList;
        // 将请求地址和主机列表存入池中
        int stringPoolId = fileCache.indexOfString(reqUrl);
        int hostPoolId = hostRanker.acquirePool(extractHostNames(resp.hostList));
        controller.addSegments(stringPoolId, hostPoolId, resp);
    }

    private List<String> extractHostNames(List<Host> hostList) {
        if (hostList == null || hostList.isEmpty()) {
            // The host pool gets null rather than an empty list when there are no hosts; null
            // entries are skipped.
            return null;
        }
        List<String> hostNames = new ArrayList<>();
        for (int index = 0; index < hostList.size(); index++) {
            Host host = hostList.get(index);
            if (host != null) {
                hostNames.add(host.host);
            }
        }
        return hostNames;
    }

    @Override
    public void offerUrl(@NonNull String url) {
        if (stopped || TextUtils.isEmpty(url)) {
            return;
        }
        // contains only sees URLs still waiting, so a URL the worker already took can be queued
        // again; offer drops the URL without notice when all 10 slots are full.
        if (!pendingUrls.contains(url)) {
            pendingUrls.offer(url);
        }
    }

    @Override
    public String takeUrl(int index) {
        if (stopped) {
            return null;
        }
        // Polls every 50 ms instead of blocking, checking stopped after each pause so that stop
        // ends the wait within about one interval.
        while (controller.isEmpty()) {
            try {
                TimeUnit.MILLISECONDS.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (stopped) {
                return null;
            }
        }
        return controller.buildPlaylist(index);
    }

    @Override
    public void stop() {
        this.stopped = true;
        // The interrupt wakes the worker from take or from a retry pause; clearing the queue drops
        // URLs that were never fetched.
        this.worker.interrupt();
        this.pendingUrls.clear();
        this.endList = false;
    }

    public interface SegmentListener {
        void onSegment(String m3u8Url);
    }

}
