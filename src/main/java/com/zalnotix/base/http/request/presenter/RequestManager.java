/*
 * Central coordinator for HTTP requests. init takes the app context, creates the RequestBR
 * receiver and copies host settings from a RequestBuilder. executeSync and executeAsync give each
 * request a random id and wrap it in a DataEngine tracked by id, with async requests also tracked
 * under their listener so cancellation can detach them. buildUrl assembles request URLs from the
 * current host status, host and backup host. Per-key maps of key responses, flags and lock objects
 * are created lazily through synchronized getters and shared with the key handling in RequestBR
 * and XKLFacade.
 */
package com.zalnotix.base.http.request.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.AppUtils;
import com.lordara.base.utils.DictionaryUtils;
import com.lordara.base.utils.SystemPropertyUtils;
import com.zalnotix.base.http.cache.CacheProvider;
import com.zalnotix.base.http.callback.HttpObserver;
import com.zalnotix.base.http.report.HttpApiFailReporter;
import com.zalnotix.base.http.request.HttpRequest;
import com.zalnotix.base.http.request.client.HttpClientManager;
import com.zalnotix.base.http.request.engine.DataEngine;
import com.zalnotix.base.http.request.result.HttpResponse;
import com.zalnotix.base.http.request.result.SimpleHttpResponse;
import com.zalnotix.base.http.xkl.XKLFacade;
import com.zalnotix.base.http.xkl.XKLRsp;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The mediator operates all the stuff.
 */

public class RequestManager {

    /**
     * Read once when the class loads and null when the property is absent; pickHost prefers it
     * over the given host.
     */
    public static final String mosHost = SystemPropertyUtils.getSystemPropertyOrDefault("ro.mos.host", null);
    private final ConcurrentHashMap<String, DataEngine> requestsById = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<HttpObserver, CopyOnWriteArrayList<DataEngine>> requestsByOwner = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, CopyOnWriteArrayList<HttpResponse>> resultsByKey = new ConcurrentHashMap<>();
    /**
     * These per-key tables are filled lazily by the synchronized getOrCreate methods, which return
     * the whole map, so callers follow with get(key).
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<XKLRsp>> klRspsByKey = new ConcurrentHashMap<>(1);
    private ConcurrentHashMap<String, Boolean> flagsByKey = new ConcurrentHashMap<>(1);
    private ConcurrentHashMap<String, Object> locksByKey = new ConcurrentHashMap<>(1);
    private ConcurrentHashMap<String, Boolean> doneFlagsByKey = new ConcurrentHashMap<>(1);
    private ConcurrentHashMap<String, KeyFlagTask> updatersByKey = new ConcurrentHashMap<>(1);
    private RequestBR receiver;
    private Context appContext;
    private String host;
    private String backupHost;
    private boolean useKeyHost, wifiConnected;
    private volatile boolean ready = false;
    private int timeout;
    private volatile int hostStatus;
    private AtomicBoolean running = new AtomicBoolean(false);
    private int cachedStatus = -1;
    /**
     * Shared scratch buffer for buildUrl; that method is synchronized so concurrent calls can't
     * interleave their text.
     */
    private final StringBuffer urlBuffer = new StringBuffer();

    private synchronized ConcurrentHashMap<String, CopyOnWriteArrayList<XKLRsp>> getOrCreateKlRsps(String key) {
        if (!klRspsByKey.containsKey(key)) {
            klRspsByKey.put(key, new CopyOnWriteArrayList<XKLRsp>());
        }

        return klRspsByKey;
    }

    public synchronized CopyOnWriteArrayList<XKLRsp> getKlRsps(String key) {
        return getOrCreateKlRsps(key).get(key);
    }

    public synchronized ConcurrentHashMap<String, Boolean> getOrCreateReadyFlag(String key) {
        if (!flagsByKey.containsKey(key)) {
            flagsByKey.put(key, false);
        }

        return flagsByKey;
    }

    public synchronized ConcurrentHashMap<String, Object> getOrCreateLock(String key) {
        if (!locksByKey.containsKey(key)) {
            locksByKey.put(key, new Object());
        }

        return locksByKey;
    }

    public synchronized ConcurrentHashMap<String, Boolean> getOrCreateDoneFlag(@NonNull String key) {
        if (!doneFlagsByKey.containsKey(key)) {
            doneFlagsByKey.put(key, false);
        }

        return doneFlagsByKey;
    }

    /**
     * Each key gets one KeyFlagTask, which sets that key's done flag to true when run.
     */
    public synchronized ConcurrentHashMap<String, KeyFlagTask> getOrCreateUpdater(@NonNull String key) {
        if (!updatersByKey.containsKey(key)) {
            updatersByKey.put(key, new KeyFlagTask(key));
        }

        return updatersByKey;
    }

    public synchronized ConcurrentHashMap<String, CopyOnWriteArrayList<HttpResponse>> getResultsByKey() {
        return resultsByKey;
    }

    /**
     * A null response is replaced with a blank one bound to XKLFacade's key request so the task id
     * lookup works; a list is ensured under that id before XKLFacade.handleResult receives the
     * response.
     */
    public synchronized void addResult(HttpResponse rsp) {
        rsp = ensureResponse(rsp);
        String key = rsp.getRequestParams().getTaskId();

        if (!resultsByKey.containsKey(key)) {
            resultsByKey.put(key, new CopyOnWriteArrayList<HttpResponse>());
        }

        XKLFacade.handleResult(rsp);
    }

    @NonNull
    private HttpResponse ensureResponse(HttpResponse rsp) {
        if (rsp == null) {
            rsp = new HttpResponse();
            rsp.setRequestParams(XKLFacade.getKeyRequest());
        }

        return rsp;
    }

    public void sendKeyRsp(XKLRsp rsp) {
        if (null != receiver) {
            receiver.sendKeyRsp(rsp);
        }
    }

    /**
     * appContext is set first because RequestBR's constructor reads it, and the receiver exists
     * before applyBuilder so changeHostStatus can broadcast. With a null builder only the context
     * and the receiver are set up.
     */
    public synchronized void init(Context context, RequestBuilder builder) {
        appContext = context.getApplicationContext();
        wifiConnected = AppUtils.isNotSpecialBuild(appContext);

        registerReceiver(appContext);

        if (builder != null) {
            applyBuilder(builder);
            XKLFacade.init(appContext);
        }
    }

    private void applyBuilder(RequestBuilder builder) {
        // builder.getHostStatus fills builder.hostStatus from the cache when it is -1, and the
        // next line depends on that: status 2 picks ipHost and any other status picks host.
        changeHostStatus(builder.getHostStatus());
        host = builder.hostStatus == 2 ? builder.ipHost : builder.host;
        useKeyHost = builder.useKeyHost;
        backupHost = builder.backupHost;
        timeout = builder.timeout;
    }

    private void registerReceiver(Context context) {
        // Repeated init calls keep the first receiver, so it is registered only once.
        if (null != receiver) {
            return;
        }
        receiver = new RequestBR(this);
    }

    /**
     * Updates memory, broadcasts to every process's receiver (this process sets the same value
     * again), then persists to the cache.
     */
    public void changeHostStatus(int hostStatus) {
        Logger.debug("HttpRequest", "changeHostStatus = " + hostStatus);
        this.hostStatus = hostStatus;
        if (receiver != null) {
            receiver.sendHostStatus(hostStatus);
        }
        CacheProvider.getHttpCache().putInt("HostStatusKeyPattern", hostStatus);
    }

    public synchronized String buildUrl(boolean ssl, boolean callback, String prefix, int port, String url, String host, boolean originHost) {
        urlBuffer.setLength(0);
        urlBuffer.append(ssl ? "https" : "http").append(File.pathSeparatorChar).append(File.separator).append(File.separator);

        // Status 1 switches to backupHost unless originHost is set; the prefix and host argument
        // are then ignored.
        if (hostStatus == 1 && !originHost) {
            urlBuffer.append(backupHost);
        } else {
            String _h = TextUtils.isEmpty(prefix) ? "" : prefix + ".";
            String _v = TextUtils.isEmpty(host) ? this.host : host;
            // The system-property host replaces the chosen host only when useKeyHost is on and
            // neither callback nor originHost is set.
            urlBuffer.append(_h).append(useKeyHost && !callback && !originHost ? pickHost(_v) : _v);
        }

        // A port of zero or below is left out of the URL.
        if (port > 0) {
            urlBuffer.append(File.pathSeparatorChar).append(String.valueOf(port));
        }

        if (!url.startsWith(File.separator)) {
            urlBuffer.append(File.separator);
        }

        return urlBuffer.append(url).toString();
    }

    private String pickHost(String h) {
        return !TextUtils.isEmpty(mosHost) ? mosHost : h;
    }

    /**
     * Sync requests are tracked by id only, so they can be cancelled by id but have no owner
     * entry.
     */
    public SimpleHttpResponse executeSync(HttpRequest params, Class<?> clazz) {
        params.setId(generateRequestId());
        DataEngine req = new DataEngine(params, null, clazz);
        putRequest(params.getId(), req);
        return req.executeSync();
    }

    /**
     * The returned id can be passed to cancelRequest.
     */
    public String executeAsync(HttpObserver listener, HttpRequest params, Class<?> clazz) {
        params.setId(generateRequestId());
        DataEngine req = new DataEngine(params, listener, clazz);
        putRequest(params.getId(), req);
        addRequestByOwner(listener, req);
        req.executeAsync();
        return params.getId();
    }

    private void putRequest(String id, DataEngine request) {
        requestsById.put(id, request);
    }

    /**
     * Requests without a listener are not tracked by owner.
     */
    private void addRequestByOwner(HttpObserver listener, DataEngine request) {
        if (listener == null) {
            return;
        }

        CopyOnWriteArrayList<DataEngine> list = requestsByOwner.get(listener);
        if (null == list) {
            list = new CopyOnWriteArrayList<>();
            requestsByOwner.put(listener, list);
        }
        list.add(request);
    }

    private void cancelEveryRequest() {
        Set<String> keys = requestsById.keySet();
        // ConcurrentHashMap allows entries to be removed during this loop; the iteration is weakly
        // consistent.
        for (String key : keys) {
            cancelRequest(key);
        }
    }

    /**
     * Empty or unknown ids are ignored. Otherwise the network call is cancelled, the engine is
     * marked idle and removed by id, and then it is dropped from its owner's list, which is
     * removed once empty.
     */
    public void cancelRequest(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        DataEngine request = requestsById.get(id);
        if (null != request) {
            cancelEngine(request);
            detachListener(request);
        }
    }

    private void detachListener(DataEngine engine) {
        HttpObserver listener = engine.getListener();
        if (listener != null) {
            List<DataEngine> list = requestsByOwner.get(listener);
            if (null != list) {
                list.remove(engine);
                if (list.isEmpty()) {
                    requestsByOwner.remove(listener);
                }
            }
            engine.clearListener();
        }
    }

    private void cancelEngine(DataEngine request) {
        String id = request.getRequestId();
        //取消正在进行中的网络请求
        HttpClientManager.getInstance().cancelCall(id);
        request.setRequesting(false);
        requestsById.remove(id);
    }

    public void cancelAll() {
        cancelEveryRequest();
    }

    public void cancelRequestByKey(String key) {
        cancelRequest(key);
    }

    /**
     * 32 hex characters: a random UUID with its four dashes removed.
     */
    private String generateRequestId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public ConcurrentHashMap<String, DataEngine> getRequests() {
        return requestsById;
    }

    public static String getHostKey() {
        return DictionaryUtils.getDictionaryLabel(false, HttpApiFailReporter.ENCODED_HOST_KEY, 16);
    }

    public boolean isWifiConnected() {
        return wifiConnected;
    }

    public Context getAppContext() {
        return appContext;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getHost() {
        return host;
    }

    public int getHostStatus() {
        return hostStatus;
    }

    /**
     * Returns true only while both wifiConnected and ready are true; otherwise ready is left
     * false.
     */
    public boolean refreshReady() {
        boolean d = wifiConnected && ready;
        ready = d;
        return d;
    }

    public void setHostStatus(int hostStatus) {
        this.hostStatus = hostStatus;
    }

    public void setContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public void updateKeys(int[] counts) {
        XKLFacade.setRequestCounts(counts);
    }

    public boolean isRunning() {
        return running.get();
    }

    public void setRunning(boolean running) {
        this.running.set(running);
    }

    /**
     * Sets its key's done flag to true when run, creating the entry if needed.
     */
    public class KeyFlagTask implements Runnable {
        private String key;

        public KeyFlagTask(String key) {
            this.key = key;
        }

        @Override
        public void run() {
            getOrCreateDoneFlag(key).put(key, true);
        }
    }
}
