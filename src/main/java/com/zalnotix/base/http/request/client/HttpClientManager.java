/*
 * Holds one shared OkHttpClient and a map of in-flight calls keyed by tag, so a caller can cancel
 * a request by its tag. The client is set up with the timeout from HttpManager, retry on
 * connection failure and an in-memory cookie jar. Callers register a call with addCall; cancelCall
 * cancels it and drops it from the map, while removeCall only drops it. Static helpers return the
 * executors and main-thread Handler from AppUtils, and postToMain is how progress callbacks reach
 * the UI thread. The logging interceptor's level is reapplied from Logger on every fetch.
 */
package com.zalnotix.base.http.request.client;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.AppUtils;
import com.zalnotix.base.http.HttpManager;
import com.zalnotix.base.http.request.interceptor.HttpLogger;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientManager {

    /**
     * Maps each tag to its call. A second addCall with the same tag replaces the earlier call, so
     * only the latest call under that tag can be cancelled.
     */
    private ConcurrentHashMap<String, Call> calls = new ConcurrentHashMap<>(3);

    private HttpClientManager() {

    }

    /**
     * The holder class is initialized only on the first getInstance call, so the instance is
     * created lazily and exactly once, by the JVM's class-initialization rules.
     */
    private static class SingletonHolder {
        private static final HttpClientManager instance = new HttpClientManager();
    }

    public static HttpClientManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Empty tags and unknown tags return with no effect. A found call is cancelled and then
     * removed, so the map does not keep cancelled calls.
     */
    public synchronized void cancelCall(@NonNull String callTag) {
        if (TextUtils.isEmpty(callTag)) {
            return;
        }
        if (!calls.containsKey(callTag)) {
            return;
        }
        Call call = calls.get(callTag);
        if (call != null) {
            call.cancel();
            removeCall(callTag);
        }
    }

    public synchronized void addCall(String callTag, Call call) {
        calls.put(callTag, call);
    }

    public synchronized void removeCall(String callTag) {
        calls.remove(callTag);
    }

    /**
     * IO线程池
     */
    public static ExecutorService getIoExecutor() {
        return AppUtils.ioExecutor;
    }

    /**
     * 网络线程池
     */
    public static ExecutorService getSerialExecutor() {
        return AppUtils.networkExecutor;
    }

    /**
     * CPU线程池
     *
     * @return CPU线程池
     */
    public static ExecutorService getCpuExecutor() {
        return AppUtils.cpuExecutor;
    }

    /**
     * 获取主线程Handler
     *
     * @return Handler
     */
    public static Handler getMainHandler() {
        return AppUtils.mainHandler;
    }

    /**
     * post 一个任务到主线程
     */
    public static void postToMain(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    /**
     * Built once when the singleton is created, so the timeout read from HttpManager at that
     * moment applies to every request through this client. Later timeout changes do not reach it.
     */
    private volatile OkHttpClient client = HttpRequestUtils
            .setTimeouts(new OkHttpClient.Builder(), HttpManager.getInstance().getTimeout())
            .retryOnConnectionFailure(true)
            .cookieJar(new CookieJar() {

                // Cookies are keyed by the exact HttpUrl, so a list saved from a response for one
                // URL is sent back only to requests with an equal URL, path and query included. A
                // later response for the same URL replaces the whole list.
                private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();

                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    cookieStore.put(url, cookies);
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    // A URL with nothing stored gets an empty list rather than null.
                    List<Cookie> cookies = cookieStore.get(url);
                    return cookies != null ? cookies : new ArrayList<>();
                }
            }).build();

    public OkHttpClient getClient() {
        return client;
    }

    private volatile HttpLoggingInterceptor loggingInterceptor;

    /**
     * 打印OkHttp日志拦截器
     *
     * @return HttpLoggingInterceptor
     */
    public HttpLoggingInterceptor getLoggingInterceptor() {
        if (loggingInterceptor == null) {
            loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
        }
        // Reapplied on each call, so enabling or disabling Logger takes effect on the next fetch:
        // BODY when enabled, NONE otherwise.
        loggingInterceptor.setLevel(Logger.isEnabled() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        return loggingInterceptor;
    }
}
