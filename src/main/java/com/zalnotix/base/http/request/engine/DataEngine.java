/*
 * Drives one HttpRequest from its start to the listener callback. executeAsync moves the work off
 * the main thread, marks the engine busy, then hands the request either to an AssertTask for a
 * canned response or to a NetworkTask for an OkHttp call. executeSync instead runs a
 * RequestExecutor and returns its response directly. Every asynchronous outcome comes back through
 * deliverResult, which parses the response, stores it, clears the busy flag and calls
 * dispatchResult. dispatchResult then chooses exactly one of four outcomes: success callback,
 * handing the result to HttpManager, a delayed retry through EngineHandler, or the error callback.
 */
package com.zalnotix.base.http.request.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lordara.base.bean.HttpStatusCode;
import com.lordara.base.debug.logger.Logger;
import com.zalnotix.base.http.HttpManager;
import com.zalnotix.base.http.callback.HttpHandleFactory;
import com.zalnotix.base.http.callback.HttpObserver;
import com.zalnotix.base.http.callback.HttpRequestHandle;
import com.zalnotix.base.http.codec.ResponseParser;
import com.zalnotix.base.http.report.HttpEventReporter;
import com.zalnotix.base.http.report.HttpsApiFailReporter;
import com.zalnotix.base.http.request.HttpRequest;
import com.zalnotix.base.http.request.client.HttpClientManager;
import com.zalnotix.base.http.request.client.HttpRequestUtils;
import com.zalnotix.base.http.request.stream.RequestConfig;
import com.zalnotix.base.http.request.error.HttpError;
import com.zalnotix.base.http.request.result.HttpResponse;
import com.zalnotix.base.http.request.result.SimpleHttpResponse;
import com.zalnotix.base.http.xkl.XKLFacade;

import java.util.concurrent.TimeUnit;

/**
 * 请求引擎，控制请求流程
 */
public class DataEngine {
    public static String encodedValue = "572kGozQgjaXk71wUF71Y7ZCgUpQ44192RjYFNNEJjWtCBXnSfYcMhKx%2FrXMCwnL8r3b45yzFVPhsetxXVOMsDfxTt3bLfs92y22JTmzGysFP56IMRVupbgnqbh2e61d0Sek18QYAn6aEtR0owERoguAYZm4%2FXJNeHh%2FkncFXZ6ulad4SGjHsmdj6HbisL6Np8ncjLdvmMebqouZvYkfq53iZiToEKCUZucCqencOWsvAOGn3ai%2F54sCrCVOe6owdAtDaD9uHsiVrUB%2B8dIMXo88JzyLC0Tm87I8oYqEsHLftZkmrktdvI%2FmyiJcqobjQg7QhAcESN4ythvhiFQD3GxElvAD4gODRLxQekXDflkD%2FUrjA4J0uKD3N4Qmko2sNVhVMZK9kNo8cXvz7903mPSreQfaDIS5YDz9b2VN2mtqKxsFnUM0wvQifn1HECeLKmwh2w654SJy76uEalcQX0mGfAqekGccFBloYBDeLErc39V6m%2BcMOAW3Ho4patbs";

    /**
     * Set by checkAndPrepare and cleared only in deliverResult's finish step; while it is true,
     * any new start throws IllegalStateException.
     */
    private boolean requesting = false;
    /**
     * Snapshot of request.reqUrl() taken at each start, so a retry reads the URL again.
     */
    private String url;
    /**
     * Last parsed response; dispatchResult and its helpers all read it, so it must be stored
     * before dispatchResult runs.
     */
    private HttpResponse result;
    /**
     * May be null or cleared; every callback checks it before use, and the request is still
     * removed from HttpManager when it is null.
     */
    private HttpObserver listener;
    private HttpHandleFactory taskFactory;
    private HttpRequest request;
    private Handler mainHandler;
    private Class<?> responseClass;

    public DataEngine(HttpRequest request, HttpObserver listener, Class<?> responseClass) {
        this.request = request;
        this.responseClass = responseClass;
        setListener(listener);
        // Runs on the main looper and holds this engine weakly; delayed assert responses and
        // retries arrive through it.
        mainHandler = new EngineHandler(this, Looper.getMainLooper());
        // Maps createGetHandle to NetworkTask, createPostHandle to RequestExecutor and
        // createUploadHandle to AssertTask.
        taskFactory = new TaskFactory(request, this);
    }

    /**
     * 同步请求
     */
    public SimpleHttpResponse executeSync() {
        // Runs on the calling thread and returns whatever the RequestExecutor produces, without
        // passing through deliverResult or dispatchResult.
        checkAndPrepare();
        return taskFactory
                .createPostHandle()
                .getResponse();
    }

    /**
     * 异步请求
     */
    public void executeAsync() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //设置线程优先级为后台线程
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // Runs inside the runnable, so when work was moved to the executor, a busy-engine
                // exception surfaces on the worker thread, not to the caller of executeAsync.
                checkAndPrepare();
                //尝试使用断言数据响应
                if (tryLoadFromCache()) {
                    return;
                }
                requestNetwork();
            }
        };
        // 主线程时, 需要切换到非主线程-新线程
        if (HttpRequestUtils.isMainThread()) {
            HttpClientManager.getCpuExecutor().execute(runnable);
        }
        // 已经在非主线程，那么直接执行，不需要嵌套线程池
        else {
            runnable.run();
        }
    }

    /**
     * 使用断言数据响应
     *
     * @return 是否已交由断言任务处理
     */
    private boolean tryLoadFromCache() {
        // When the reporter says this request should be reported, a real network call is made.
        // Otherwise the AssertTask serves the response, and returning true stops the network path.
        if (HttpEventReporter.getInstance().shouldReport(request)) {
            return false;
        }
        // A method() value of 2 is logged as POST and any other value as GET.
        Logger.debug("DataEngine", (request.method() == 2 ? "POST" : "GET") + "：" + url);
        HttpRequestHandle handle = taskFactory.createUploadHandle();
        handle.release();
        return true;
    }

    /**
     * 请求网络
     */
    private void requestNetwork() {
        // An invalid URL is never sent; a synthetic response goes through the normal delivery
        // path, so the listener still gets an error callback.
        if (!HttpRequestUtils.isValidUrl(url)) {
            reportBadUrl();
            return;
        }
        HttpRequestHandle handle = taskFactory.createGetHandle();
        // On a NetworkTask, cancel() builds and enqueues the OkHttp call, and its callbacks later
        // call deliverResult.
        handle.cancel();
    }

    private void reportBadUrl() {
        final String bad_url = "bad url";
        HttpResponse bundle = new HttpResponse();
        // 999 lies outside 500–599 and the body is an HttpError, so dispatchResult goes straight
        // to deliverError with no retry.
        bundle.setStatusCode(999);
        bundle.setReqType(request.reqType());
        bundle.setParseRspType(request.getParseRspType());
        bundle.setBody(new HttpError(bad_url));
        deliverResult(bundle);
    }

    private void checkAndPrepare() {
        // Preconditions: a request must exist and no earlier request may still be in flight on
        // this engine.
        if (request == null) {
            throw new IllegalStateException("request is null");
        }
        if (isRequesting()) {
            throw new IllegalStateException("DataEngine: 正在请求数据!");
        }
        // Set before any work starts, so a repeated start on the same engine throws instead of
        // running a second request.
        setRequesting(true);
        url = request.reqUrl();
    }


    /**
     * 响应解析，切换线程
     */
    public void deliverResult(final HttpResponse bundle) {
        // Called from NetworkTask callbacks, from EngineHandler's RESPONSE message and from
        // reportBadUrl. On the main thread, parsing moves to the CPU executor; otherwise it runs
        // inline.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
                //解析response
                ResponseParser.parseResponse(bundle, responseClass);
                //异步解析完成,回调到主线程处理
                finish();
            }

            /**
             * 解析完成,回调到主线程
             */
            private void finish() {
                // Order matters: the result is stored and requesting is cleared before
                // dispatchResult, because a retry ends in executeAsync, whose checkAndPrepare
                // throws while requesting is still true.
                DataEngine.this.setResult(bundle);
                DataEngine.this.setRequesting(false);
                dispatchResult();
            }

        };
        // 主线程时, 需要切换到非主线程-新线程
        if (HttpRequestUtils.isMainThread()) {
            HttpClientManager.getCpuExecutor().execute(runnable);
        }
        // 已经在非主线程，那么直接执行，不需要嵌套线程池
        else {
            runnable.run();
        }

    }

    /**
     * 响应结果分发
     */
    public void dispatchResult() {

        // result success
        if (tryDeliverSuccess()) {
            return ;
        }

        // Reached only when the result is not a success, so this catches a 200 whose body is null
        // or an HttpError, for example one whose body string failed to read.
        if (cacheIfNeeded(request, result)) {
            return ;
        }

        // 假如此次响应状态码，应该重试，则执行延时重试，并直接返回。
        if (shouldRetry(result.getStatusCode())) {
            // The engine stays idle until the RETRY message restarts it.
            scheduleRetry();
            return ;
        }

        // Anything else, such as 404, 999 or a 5xx with no attempts left, ends in the error
        // callback.
        deliverError();
    }

    private boolean cacheIfNeeded(HttpRequest request, HttpResponse result) {
        // Accepts only a 200 on a request with reqType 2 that the reporter says should be
        // reported. Such a response gets the request parameters attached and goes to
        // HttpManager.addListener, with no listener callback from here.
        if (isCacheable(result.getStatusCode())) {
            result.setRequestParams(request.getV3KeyApiRequestBuilder());
            HttpManager.getInstance().addListener(result);
            return true;
        }
        return false;
    }

    private boolean tryDeliverSuccess() {
        if (isSuccessful()) {
            // result callback success
            HttpClientManager.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onHttpSuccess(getRequestId(), result.getBody());
                    }
                    // The request is removed from HttpManager whether or not a listener is set.
                    HttpManager.getInstance().removeRequest(getRequestId());
                }
            });
            HttpEventReporter.getInstance().reportRequest(request, result);
            return true;
        }
        return false;
    }


    private void deliverError() {
        // The status is cast to short for both the reporter and onHttpError; HTTP codes and the
        // 999 bad-URL code fit within its range.
        final short statusCode = (short) result.getStatusCode();
        //用于上报信息
        HttpEventReporter.getInstance().reportStatusCode(request, statusCode);
        // result callback error
        HttpClientManager.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // prepareError, with its token handling and logging, runs only inside this
                    // posted runnable and only when a listener is set.
                    listener.onHttpError(getRequestId(), statusCode, prepareError(statusCode));
                }
                HttpManager.getInstance().removeRequest(request.getId());
            }
        });
    }

    @NonNull
    private HttpError prepareError(short statusCode) {
        // now create error from result
        HttpError error = (HttpError) result.getBody();
        if (error == null) {
            // body 为空时使用默认错误信息
            error = new HttpError("unknown error");
        }
        // Runs for every delivered error, before the URL check.
        evictCache();
        // An error without a URL, such as the one from reportBadUrl, is only logged and returned
        // unchanged. It skips the message fill-in, the failure log and the HTTPS report.
        if (TextUtils.isEmpty(error.getUrl())) {
            Logger.error("DataEngine", Logger.stackTraceToString(error));
            return error;
        }
        String errorMsg = error.getMessage();
        // When the message is empty, a new error carries the standard text for the status along
        // with the original code and URL; for example, status 404 gets getHttpStatusMsg(404).
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = HttpStatusCode.getHttpStatusMsg(statusCode);
            HttpError error1 = new HttpError(errorMsg, error.getCode());
            error1.setUrl(error.getUrl());
            error = error1;
        }
        HttpRequestUtils.logFailure(errorMsg, statusCode, error.getUrl());
        reportHttpsError(error, errorMsg);
        return error;
    }

    /**
     * 判定当前请求失败,是否要重试.
     *
     * @param status 状态码
     * @return true: 应该重试 | false: 不该重试.
     */
    public boolean shouldRetry(int status) {
        // For example, 503 with attempts left retries, while 503 with none left, or 404, does not.
        boolean shouldRetry =
                // 服务器错误范围
                (status >= 500
                        && status <= 599
                        // 不能超过重试范围
                        && request.hasAttemptRemaining());
        return shouldRetry;
    }

    /**
     * 请求地址包含 XKL 标识时，将响应内容交给 RequestConfig 处理
     */
    private void evictCache() {
        // When the response URL contains the non-empty XKL app secret, the raw response string is
        // passed to RequestConfig.setToken; otherwise nothing happens.
        if (!TextUtils.isEmpty(XKLFacade.getAppSecret())
                && !TextUtils.isEmpty(result.getReqUrl())
                && result.getReqUrl().contains(XKLFacade.getAppSecret())
                ) {
            RequestConfig.setToken(result.getRespString());
        }
    }


    /**
     * 当前错误,延迟一定时间重试
     */
    private void scheduleRetry() {
        // The counter is raised before the interval is read, and the delayed RETRY message later
        // calls executeAsync again on this same engine.
        request.increaseRetryCounter();
        long delay = request.retryInterval();
        Logger.warn(
                "DataEngine",
                "retry after " + TimeUnit.MILLISECONDS.toSeconds(delay) + " seconds : " + request.reqUrl()
        );
        // Posted to the main-looper handler; executeAsync then moves the work back to the CPU
        // executor.
        mainHandler.sendEmptyMessageDelayed(EngineHandler.RETRY, delay);
    }

    private void reportHttpsError(HttpError error, String errorMsg) {
        try {
            // Reports only when the request's reqType is non-zero and the request both checks
            // HTTPS certificates and uses HTTPS.
            if (request.getReqType() != 0) {
                if (request.isCheckHttpsCertificate() && request.isHttps()) {
                    HttpsApiFailReporter failReporter = new HttpsApiFailReporter();
                    failReporter.url = request.reqUrl();
                    failReporter.api = request.getApi();
                    failReporter.apiCode = error.getCode();
                    failReporter.apiErrMsg = errorMsg;
                    try {
                        // Takes the first 20 characters of the response. A shorter or null string
                        // throws, which is caught, so the report still goes out with apiContent
                        // unset.
                        failReporter.apiContent = result.getRespString().substring(0, 20);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    failReporter.report3();
                }
            }
        } catch (Exception e) {
            // Any reporting failure is swallowed, so it cannot stop the error from reaching the
            // listener.
            e.printStackTrace();
        }

    }

    /**
     * 当前的请求是否正在进行中
     *
     * @return 是否正在进行中
     */
    public boolean isRequesting() {
        return requesting;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    public Class<?> getResponseClass() {
        return responseClass;
    }

    public String getUrl() {
        return url;
    }

    public String getRequestId() {
        return request.getId();
    }


    public void setListener(HttpObserver listener) {
        this.listener = listener;
    }

    public void setResult(HttpResponse result) {
        this.result = result;
    }

    public void clearListener() {
        listener = null;
    }

    public HttpObserver getListener() {
        return listener;
    }

    public Handler getHandler() {
        return mainHandler;
    }

    private boolean isCacheable(int status) {
        return status == 200
                && 2 == request.getReqType()
                && HttpEventReporter.getInstance().shouldReport(request);
    }

    private boolean isSuccessful() {
        int status = result.getStatusCode();
        Object body = result.getBody();
        // Success needs a non-null body that is not an HttpError, plus status 200 or 304. A 304
        // with a parsed body counts; a 200 with an HttpError body does not.
        return body != null && !(body instanceof HttpError)
                && (status == 200 || status == 304);
    }
}
