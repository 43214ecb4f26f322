/*
 * Feeds source URLs through a background worker that fetches each resource, retries failed
 * requests and commits valid responses into the shared playlist cache, URL index pool and host
 * pool. enqueue adds URLs to a bounded queue, the worker takes them one at a time, and the first
 * committed response also plans the start delay on the StageChecker. Readers call nextSegmentUrl
 * or stageUrl, which poll every 50 ms until the cache holds something and then build the playlist
 * string from it. stop ends the worker and makes every later call return early.
 */
package com.zalnotix.vc.stage.source;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalnotix.vc.VcContext;
import com.zalnotix.vc.bean.Host;
import com.zalnotix.vc.bean.request.ResourceResp;
import com.zalnotix.vc.player.HostPool;
import com.zalnotix.vc.player.PlaylistCache;
import com.zalnotix.vc.player.StageChecker;
import com.zalnotix.vc.player.UrlIndexPool;
import com.zalnotix.vc.util.HlsResourceUtil;
import com.zalnotix.vc.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class DefaultM3u8SourceProxy implements M3u8SourceProxy {
    private Thread worker;
    /**
     * Holds at most 10 URLs; enqueue uses offer, so a URL arriving while the queue is full is
     * dropped.
     */
    private BlockingQueue<String> pendingUrls = new ArrayBlockingQueue<>(10);

    private PlaylistCache stageGate;
    private UrlIndexPool sourceStore;
    private HostPool hostSelector;
    private StageChecker stageChecker;

    /**
     * Set from each committed response; once it is true, the worker exits at the top of its next
     * loop instead of taking another URL.
     */
    private boolean endList = false;
    private volatile boolean stopped = false;

    private SegmentFailureListener failureListener;

    public DefaultM3u8SourceProxy(@NonNull PlaylistCache m3u8Cache,
                                  @NonNull UrlIndexPool urlStore,
                                  @NonNull HostPool hostGroupManager,
                                  @NonNull StageChecker stageChecker,
                                  @NonNull SegmentFailureListener failureListener) {
        this.stageGate = m3u8Cache;
        this.sourceStore = urlStore;
        this.hostSelector = hostGroupManager;
        this.stageChecker = stageChecker;
        this.failureListener = failureListener;
        // The worker starts inside the constructor, so all fields must be assigned before this
        // call.
        startWorker();
    }

    private void startWorker() {
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    try {
                        if (endList) {
                            LogUtil.d("DefaultM3u8SourceProxy", "endList, 完成片段的请求");
                            return;
                        }
                        // Blocks until a URL arrives; stop interrupts the thread to break out of
                        // this wait, and the loop then sees stopped.
                        String nextUrl = pendingUrls.take();
                        if (stopped) {
                            return;
                        }

                        VcContext.INSTANCE.requestResource(nextUrl);
                        ResourceResp resp = fetchResource(nextUrl);
                        boolean applied = applyResponse(nextUrl, resp);
                        //资源未能生效且缓存仍为空时，通知该源地址失败
                        if (!applied) {
                            // Failures are reported only while nothing has loaded yet; once the
                            // cache holds a resource, a failed URL is dropped without notice.
                            if (stageGate.isEmpty()) {
                                failureListener.onSegmentFailed(nextUrl);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        worker.start();
    }

    private ResourceResp fetchResource(String nextUrl) {
        boolean isVdFileId = HlsResourceUtil.isVdFileId(nextUrl);
        M3u8Request request = new M3u8Request();
        ResourceResp resp = null;
        int tryCount = 0;
        while (resp == null) {
            // Gives up after 11 attempts (tryCount 0 to 10) with a 2-second pause between them,
            // about 20 seconds of sleeping in all, or at once when stopped.
            if (stopped || tryCount > 10) {
                return null;
            }
            if (tryCount > 0) {
                try {
                    TimeUnit.SECONDS.sleep(2);
                } catch (InterruptedException e) {
                    // An interrupted pause does not end the retries by itself; the next pass of
                    // the loop checks stopped.
                    e.printStackTrace();
                }
            }
            if (isVdFileId) {
                resp = request.requestVd(nextUrl);
            } else {
                resp = request.requestVc(nextUrl);
            }
            tryCount++;
        }
        return resp;
    }

    private boolean applyResponse(String requestUrl, ResourceResp resp) {
        if (stopped || resp == null || !resp.isValid()) {
            return false;
        }
        commitResponse(requestUrl, resp);
        return true;
    }

    private void commitResponse(String requestUrl, ResourceResp vcResp) {
        // The config is set first because planStartDelay reads it from VcContext; the cache is
        // filled last, so pollers waiting on isEmpty find the start-delay plan already made.
        VcContext.INSTANCE.setConfig(vcResp.cfg);
        if (stageGate.isEmpty()) {
            stageChecker.planStartDelay(vcResp.fileList);
        }
        endList = vcResp.endList;
        int urlIndex = sourceStore.addUrl(requestUrl);
        List<String> hostNames = hostNames(vcResp.hostList);
        int hostIndex = hostSelector.getOrAddGroup(hostNames);
        stageGate.addResource(urlIndex, hostIndex, vcResp);
    }

    private List<String> hostNames(List<Host> hostList) {
        // Returns null for a missing or empty list; null entries are skipped, so the result may
        // still be empty.
        if (hostList == null || hostList.isEmpty()) {
            return null;
        }
        List<String> hosts = new ArrayList<>();
        for (int i = 0; i < hostList.size(); i++) {
            Host host = hostList.get(i);
            if (host != null) {
                hosts.add(host.host);
            }
        }
        return hosts;
    }

    @Override
    public void enqueue(@NonNull String url) {
        //停止后或地址为空时不再入队
        if (stopped || TextUtils.isEmpty(url)) {
            return;
        }
        // Skips a URL that is already waiting, though a URL the worker has already taken can be
        // queued again.
        if (!pendingUrls.contains(url)) {
            pendingUrls.offer(url);
        }
    }

    @Override
    public String nextSegmentUrl(int ts) {
        if (stopped)
            return null;
        while (stageGate.isEmpty()) {
            try {
                TimeUnit.MILLISECONDS.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (stopped)
                return null;
        }
        return stageGate.buildPlaylistFrom(ts);
    }

    @Override
    public String stageUrl(int start, int end) {
        if (stopped || stageGate == null)
            return null;
        while (stageGate.isEmpty()) {
            try {
                TimeUnit.MILLISECONDS.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (stopped)
                return null;
        }
        return stageGate.buildPlaylistRange(start, end);
    }

    @Override
    public void stop() {
        stopped = true;
        // Interrupts a blocked take or retry sleep; the queue is then cleared so nothing further
        // is fetched.
        worker.interrupt();
        pendingUrls.clear();
        endList = false;
    }

    public interface SegmentFailureListener {
        void onSegmentFailed(String url);
    }
}
