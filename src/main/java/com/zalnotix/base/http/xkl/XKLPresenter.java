/*
 * Keeps per-kId key lists and uses them to decrypt response bodies whose first four characters
 * select a key. handleResult parks a response in HttpManager's listener list for its kId. It
 * starts a key request unless one is already flagged as in flight, and it reschedules the kId's
 * flag task one second later. processResults drains that list, decrypting each parked response
 * with the stored keys and notifying its DataEngine's observer on the main thread. Shared state
 * lives in HttpManager (per-kId status flags, request flags, listener lists and key lists) and in
 * this class's static app id, secret, request limits and cached requests.
 */
package com.zalnotix.base.http.xkl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lordara.base.bean.HttpStatusCode;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.DictionaryUtils;
import com.lordara.base.utils.MetaDataUtils;
import com.zalnotix.base.http.HttpManager;
import com.zalnotix.base.http.callback.HttpObserver;
import com.zalnotix.base.http.codec.ResponseCodec;
import com.zalnotix.base.http.config.KeyProvider;
import com.zalnotix.base.http.report.HttpApiFailReporter;
import com.zalnotix.base.http.report.HttpEventReporter;
import com.zalnotix.base.http.request.BaseHttpRequest;
import com.zalnotix.base.http.request.client.HttpClientManager;
import com.zalnotix.base.http.request.client.HttpRequestUtils;
import com.zalnotix.base.http.request.engine.DataEngine;
import com.zalnotix.base.http.request.stream.RequestConfig;
import com.zalnotix.base.http.request.stream.V3ApiRequest;
import com.zalnotix.base.http.request.error.HttpError;
import com.zalnotix.base.http.request.presenter.RequestManager;
import com.zalnotix.base.http.request.result.HttpResponse;
import com.zalnotix.base.http.request.result.SimpleHttpResponse;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Description:XKLFacade的辅助类
 * <p>
 */

class XKLPresenter {
    /**
     * Filled by init; getKeyRequest caches whatever values are present on its first call, so init
     * must run before it.
     */
    static String appId = "";
    static String appSecret = "";
    // 按重试次数取请求上限
    static int[] requestCounts = new int[3];

    /**
     * Built lazily under the class lock and then reused. volatile makes the published reference
     * visible to other threads.
     */
    private static volatile V3ApiRequest keyRequestParams;
    private static volatile V3ApiRequest cacheRequestParams;

    /**
     * Reads a metadata value whose key and content both pass through DictionaryUtils, then splits
     * the decoded text on '*' into app id and secret. Failures are only logged. If the text has no
     * '*', appId receives the whole text and the apis[1] access throws, so appSecret keeps its
     * previous value.
     */
    static void init(Context context) {
        try {
            String key = DictionaryUtils.getDictionaryTextByType(false, "EPDttpuCW53Myk7ekCcGCw==", 48);
            String value = MetaDataUtils.getMetaDataString(context, key, "");
            String decryptValue = DictionaryUtils.getDictionaryLabel(false, value, 48);
            String[] apis = decryptValue.split("\\*");
            appId = apis[0];
            appSecret = apis[1];
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("XKLPresenter", "XKL init fail , you can't use V3 api !");
        }
    }

    /**
     * 只保存最新的两个XKLRsp
     *
     * @param data 之前的XKLRsp列表
     * @param rsp  当前获取到的最新的XKLRsp
     * @return 最新的XKLRsp列表(最多两个元素)
     */
    static CopyOnWriteArrayList<XKLRsp> addRsp(CopyOnWriteArrayList<XKLRsp> data, XKLRsp rsp) {
        // A null list is replaced with a new one, so callers must keep the returned list rather
        // than their argument.
        data = ensureList(data);
        try {
            // Below two entries the rsp is appended. At two entries, the entry at index 0 is
            // copied to index 1 (unless it is null) and the new rsp takes index 0, so the list
            // never grows past two.
            if (data.size() < 2) {
                data.add(rsp);
            } else {
                XKLRsp newRsp = data.get(0);
                if (newRsp != null) {
                    data.set(1, newRsp);
                }
                data.set(0, rsp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    @NonNull
    private static CopyOnWriteArrayList<XKLRsp> ensureList(CopyOnWriteArrayList<XKLRsp> data) {
        if (data == null) {
            data = new CopyOnWriteArrayList<>();
        }
        return data;
    }

    /**
     * Decrypts one body synchronously. After checkKeyState passes, the first four characters
     * become the prefix and the rest the ciphertext. The stored responses are searched in order
     * for the first entry whose a equals the prefix, and its b and c go to ResponseCodec. For
     * example, "ab12XYZ" splits into "ab12" and "XYZ". The method returns null when nothing
     * matches, and the body must be at least four characters long.
     */
    static Object decodeResponse(String originalBody, Class<?> parseRspType, V3ApiRequest requestParams) {
        String kId = requestParams.getKey();

        checkKeyState(kId);

        String prefix = originalBody.substring(0, 4);
        String body = originalBody.substring(prefix.length());
        Object parsedBody = null;
        boolean hasDecrypted = false;

        CopyOnWriteArrayList<XKLRsp> xklResponses = requestParams.fetchResults();
        int rspSize = xklResponses.size();
        for (int i = 0; i < rspSize; i++) {
            XKLRsp rsp = xklResponses.get(i);
            for (int j = 0, xklSize = rsp.list.size(); j < xklSize; j++) {
                XKLRsp.XKL xkl = rsp.list.get(j);
                if (TextUtils.equals(xkl.a, prefix)) {
                    parsedBody = ResponseCodec.decryptWithKeys(body, parseRspType, xkl.b, xkl.c);
                    hasDecrypted = true;
                    break;
                }
            }
            // Leaving both loops on the first match means an earlier stored response wins over a
            // later one with the same prefix.
            if (hasDecrypted) {
                break;
            }
        }

        return parsedBody;
    }

    /**
     * Throws rather than returning a flag: IllegalStateException while the kId's status flag says
     * a key request is running, and NullPointerException when HttpManager holds no key list.
     * Callers of decodeResponse must handle both.
     */
    private static void checkKeyState(String kId) {
        boolean isRequestingKey = HttpManager.getInstance().getStatusFlags(kId).get(kId);
        if (isRequestingKey) {
            throw new IllegalStateException(" The v3 key api is requesting, can't decryt response content! kId is " + kId);
        }

        if (isKeyListEmpty(kId)) {
            throw new NullPointerException(" The v3 key list is empty , can't decrypt response content! kId is " + kId);
        }
    }

    /**
     * Builds the key-list request on the first call from the app secret, app id and HttpManager's
     * base URL. Later calls return the same object even if those values have since changed.
     */
    static synchronized V3ApiRequest getKeyRequest() {
        if (keyRequestParams == null) {
            keyRequestParams = new V3ApiRequest(appSecret, appId, HttpManager.getInstance().getBaseUrl(), true, 0);
        }
        return keyRequestParams;
    }

    /**
     * The host is the primary one at retry count 0 and the backup otherwise. It only takes effect
     * when the cached request is first built; after that the existing object is returned.
     */
    static synchronized V3ApiRequest getCacheRequest() {
        String host = HttpManager.getInstance().getRetryCount() == 0
                ? KeyProvider.getPrimaryHost() : KeyProvider.getBackupHost();
        if (cacheRequestParams == null) {
            cacheRequestParams = new V3ApiRequest(KeyProvider.getCacheSecret(), null, host, true, 0);
        }
        return cacheRequestParams;
    }

    /**
     * Synchronized on the class, so concurrent calls run these steps one at a time. The order is:
     * clear the request flag, cancel the pending flag task, record and report the response when it
     * has a URL, start a key request, then repost the task.
     */
    static synchronized void handleResult(@NonNull HttpResponse httpResponse) {
        final String kId = httpResponse.getRequestParams().getKey();

        ConcurrentHashMap<String, Boolean> requestFlagMap = HttpManager.getInstance().getRequestFlags(kId);
        // The map value is unboxed directly, so the kId must already have an entry in the
        // request-flag map.
        if (requestFlagMap.get(kId)) {
            requestFlagMap.put(kId, false);
        }
        ConcurrentHashMap<String, RequestManager.KeyFlagTask> runnableMap = HttpManager.getInstance().getPresenterStates(kId);
        HttpClientManager.getMainHandler().removeCallbacks(runnableMap.get(kId));

        // Only responses with a URL are added to the listener list and reported, but the key
        // request is started either way.
        if (!TextUtils.isEmpty(httpResponse.getReqUrl())) {
            reportEmptyKeyList(httpResponse);
            reportError(httpResponse);
        }
        startKeyRequest(httpResponse.getRequestParams());
        // Because removeCallbacks ran first, repeated calls do not stack copies of the task; each
        // call restarts its one-second delay.
        HttpClientManager.getMainHandler().postDelayed(runnableMap.get(kId), 1000);
    }

    /**
     * The kId's status flag acts as an in-flight guard. It is set true before the request is sent,
     * and while it stays true, checkKeyState refuses to decrypt and later calls here send nothing.
     */
    private static void startKeyRequest(V3ApiRequest requestParams) {
        final String kId = requestParams.getKey();
        ConcurrentHashMap<String, Boolean> statusFlags = HttpManager.getInstance().getStatusFlags(kId);
        boolean canRequest = !statusFlags.get(kId);
        Logger.debug("DataEngine", "xkl request is loading : " + !canRequest);
        if (canRequest) {
            statusFlags.put(kId, true);
            RequestConfig.markUpdateTime();
            requestKeyFromServer(requestParams);
        }
    }

    /**
     * 上报key为空的情况下发起的请求
     */
    private static void reportEmptyKeyList(HttpResponse httpResponse) {
        // Acts only the first time this response object is seen for the kId. It sets status 601,
        // adds the response to the list processResults drains and logs it; the event reporter is
        // called only when keys already exist.
        final String kId = httpResponse.getRequestParams().getKey();
        if (!HttpManager.getInstance().getListeners().get(kId).contains(httpResponse)) {
            CopyOnWriteArrayList<HttpResponse> listeners = HttpManager.getInstance().getListeners().get(kId);
            httpResponse.setStatusCode(601);
            addIfAbsent(listeners, httpResponse);
            if (!XKLFacade.isKeyListEmpty(kId)) {
                HttpEventReporter.getInstance().reportResult(httpResponse);
            }
            String errMsg = " Is xkl empty : " + isKeyListEmpty(kId)
                    + " ，kId is " + kId
                    + "\n" + HttpStatusCode.getHttpStatusMsg(601);
            HttpRequestUtils.logFailure(errMsg, 601, httpResponse.getReqUrl());
        }
    }

    private static void reportError(HttpResponse httpResponse) {
        // The body must be null or an HttpError here; null becomes a generic "unknown error".
        HttpError httpError = (HttpError) httpResponse.getBody();
        if (httpError == null) {
            httpError = new HttpError("unknown error");
        }
        int code = httpError.getCode();
        String url = httpError.getUrl();
        // logFailure is used only when the error has both a URL and a positive code; otherwise its
        // stack trace is logged as a warning.
        if (!TextUtils.isEmpty(url) && code > 0) {
            HttpRequestUtils.logFailure(HttpStatusCode.getHttpStatusMsg(code), code, url);
        } else {
            Logger.warn("DataEngine", Logger.stackTraceToString(httpError));
        }
    }

    /**
     * Every response reached by the loop goes into processedList before any checks, so it is
     * removed at the end whether it succeeded, failed or threw. Responses rejected by
     * checkContentValid have already been reported and are skipped. For the rest, the prefix is
     * split off and the body is tried against each qualifying stored key response.
     */
    static synchronized void processResults(String kId, ConcurrentHashMap<String, DataEngine> engineMap) {
        CopyOnWriteArrayList<HttpResponse> processedList = new CopyOnWriteArrayList<>();
        try {
            CopyOnWriteArrayList<HttpResponse> responses = HttpManager.getInstance().getListeners().get(kId);
            for (HttpResponse response : responses) {
                addIfAbsent(processedList, response);
                String taskId = response.getTaskId();
                DataEngine engine = engineMap.get(taskId);

                String originalBody = response.getRespString();
                // 检查 key 以及内容的合法性
                boolean isContentValid = checkContentValid(response, taskId, engine, originalBody);
                // A true result means the response failed a check and a failure was already
                // reported, so the loop moves on.
                if (isContentValid) continue;

                // xkl解密、上报
                // 返回码
                String prefix = originalBody.substring(0, 4);
                // 解密内容
                String body = originalBody.substring(prefix.length());

                CopyOnWriteArrayList<XKLRsp> xklResponses = response.getRequestParams().fetchResults();
                int rspSize = xklResponses.size();
                for (int i = 0; i < rspSize; i++) {
                    // When the last entry is null or has no list, tryDecryptWithRsp throws inside
                    // its own try. The response therefore still gets a failure report instead of
                    // escaping to the outer catch.
                    XKLRsp rsp = xklResponses.get(i);
                    // 跳过没有key列表的rsp，最后一个无论如何都要处理
                    if ((rsp != null && rsp.list != null) || (i == rspSize - 1)) {
                        // 用返回码匹配相应的key
                        tryDecryptWithRsp(response, engine, prefix, body, rsp);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("HttpRequest", Logger.stackTraceToString(e));
        }

        // The list is read again from HttpManager so the removal also runs when an exception cut
        // the loop short.
        CopyOnWriteArrayList<HttpResponse> responses = HttpManager.getInstance().getListeners().get(kId);
        removeProcessed(responses, processedList);
    }

    /**
     * 尝试用指定的key去解密响应体
     *
     * @param response  响应体
     * @param engine    引擎
     * @param prefix    前缀
     * @param body      要解密的内容
     * @param xklRsp    用来解密的key
     */
    private static void tryDecryptWithRsp(HttpResponse response, DataEngine engine, String prefix, String body, XKLRsp xklRsp) {
        // Reports success for the first key whose a equals the prefix and stops there. If none
        // matches, or the lookup or decryption throws, it sends one failure report whose reason
        // includes the stack trace.
        boolean hasDecrypted = false;
        String reason = "not found the right key";
        try {
            for (XKLRsp.XKL xkl : xklRsp.list) {
                if (TextUtils.equals(xkl.a, prefix)) {
                    Object entity = ResponseCodec.decryptWithKeys(body, engine.getResponseClass(), xkl.b, xkl.c);
                    reportSuccess(response, engine, entity);
                    hasDecrypted = true;
                    break;
                }
            }
        } catch (Exception e) {
            reason += Logger.stackTraceToString(e);
        }

        if (!hasDecrypted) reportFailure(response, engine, reason);
    }

    /**
     * Removes the processed responses by equality, then empties processedList; an empty
     * processedList leaves responses untouched.
     */
    private static void removeProcessed(CopyOnWriteArrayList<HttpResponse> responses, CopyOnWriteArrayList<HttpResponse> processedList) {
        if (!processedList.isEmpty()) {
            responses.removeAll(processedList);
            processedList.clear();
        }
    }

    /**
     * 检查key和数据的合法性
     *
     * @return true 不合法，已回调失败
     */
    private static synchronized boolean checkContentValid(HttpResponse response, String taskId, DataEngine engine, String originalBody) {
        // The empty-key check runs first, so with no keys the message names the keys even when the
        // body is also bad. A body shorter than four characters is rejected because the prefix
        // takes exactly four.
        boolean isError = false;
        String errorMsg = "";

        if (isKeyListEmpty(response.getRequestParams().getKey())) {
            errorMsg = "It can't decrypt because of key list is empty ";
            isError = true;
        } else if (TextUtils.isEmpty(originalBody) || originalBody.length() < 4) {
            errorMsg = "It can't decrypt because of unvalid content ";
            isError = true;
        }

        if (isError) {
            reportFailure(response, engine, errorMsg);
            return true;
        }
        return false;
    }

    /**
     * Builds a failure record with the fixed api code 600 and sends it via report2 before
     * returning it. Content longer than 20 characters is cut to its first 10 (a 25-character body
     * yields 10), content of 1 to 20 characters is kept whole, and empty content becomes a
     * placeholder. The kl fields copy the last key-request outcome stored by saveKeyRsp or
     * saveKeyError.
     */
    private static HttpApiFailReporter buildErrorReport(HttpResponse response, String errorMsg) {
        HttpApiFailReporter reporter = new HttpApiFailReporter();
        String content = response.getRespString();
        if (TextUtils.isEmpty(content)) {
            content = "response content is null";
        } else if (content.length() > 20) {
            content = content.substring(0, 10);
        }
        reporter.api = response.getExtra();
        reporter.apiCode = 600;
        reporter.apiErrMsg = errorMsg;
        reporter.apiContent = content;
        reporter.klCode = RequestConfig.getUpdateType();
        reporter.klContent = RequestConfig.getToken();
        reporter.klErrMsg = RequestConfig.getHost();
        reporter.report2();
        return reporter;
    }

    /**
     * Synchronized on the class so the contains check and the add happen as one step among callers
     * of this method.
     */
    private static synchronized void addIfAbsent(CopyOnWriteArrayList<HttpResponse> responses, HttpResponse httpResponse) {
        if (!responses.contains(httpResponse)) {
            responses.add(httpResponse);
        }
    }

    /**
     * Turns a failure into an HttpError carrying code 600 and the engine's URL, then posts it to
     * the observer on the main thread and logs it. Finally it copies the code and URL into the
     * response before handing it to the event reporter.
     */
    private static void reportFailure(HttpResponse response, DataEngine engine, String errorMsg) {
        HttpApiFailReporter reporter = buildErrorReport(response, errorMsg);

        String errorMessage = "kl_code = " + reporter.klCode + " , kl_errmsg = " + reporter.klErrMsg + " , kl_content = " + reporter.klContent;
        errorMessage += "api_code = " + reporter.apiCode + " , api_errmsg = " + reporter.apiErrMsg + " , api_content = " + reporter.apiContent;

        String tId = response.getTaskId();
        String reqUrl = engine.getUrl();

        HttpError error = new HttpError(errorMessage);
        error.setCode(reporter.apiCode);
        error.setUrl(reqUrl);
        callbackErrorAsync(tId, engine, error);

        HttpRequestUtils.logFailure(errorMessage, error.getCode(), reqUrl);

        response.setStatusCode(error.getCode());
        response.setReqUrl(error.getUrl());
        HttpEventReporter.getInstance().reportResult(response);
    }

    public static boolean isXKLClass(Class<?> clazz) {
        return XKLRsp.class.equals(clazz);
    }

    /**
     * Checks the list HttpManager stores for the kId; both null and empty count as empty.
     */
    public static boolean isKeyListEmpty(String kId) {
        CopyOnWriteArrayList<XKLRsp> rsp = HttpManager.getInstance().getXklResponses(kId);
        return rsp == null || rsp.isEmpty();
    }

    /**
     * Status 602 marks a decrypted success. The entity becomes the response body before the
     * callback is posted and the event is reported.
     */
    private static void reportSuccess(HttpResponse response, DataEngine engine, Object entity) {
        response.setStatusCode(602);
        response.setBody(entity);
        callbackSuccessAsync(response.getTaskId(), engine, entity);
        HttpEventReporter.getInstance().reportResult(response);
        HttpRequestUtils.logSuccess("HttpRequest", 602, response.getReqUrl());
    }

    /**
     * Posts to the main thread so the observer runs there. The engine's listener is read when the
     * runnable runs, not when it is posted.
     */
    private static void callbackSuccessAsync(final String taskId, final DataEngine engine, final Object entity) {
        HttpClientManager.postToMain(new Runnable() {
            @Override
            public void run() {
                dispatchCallback(true, engine.getListener(), taskId, entity);
            }
        });
    }

    private static void callbackErrorAsync(final String taskId, final DataEngine engine, final HttpError error) {
        HttpClientManager.postToMain(new Runnable() {
            @Override
            public void run() {
                dispatchCallback(false, engine.getListener(), taskId, error);
            }
        });
    }

    /**
     * Description: 回调成功或失败
     *
     * @param success  是否成功
     * @param listener 回调Listener
     * @param taskId   请求Id
     * @param body     对应的内容
     */
    private static void dispatchCallback(boolean success, HttpObserver listener, String taskId, Object body) {
        // A null listener skips the callback, but the task is removed from HttpManager either way.
        // On failure the body must be an HttpError.
        if (listener != null) {
            if (success) {
                listener.onHttpSuccess(taskId, body);
            } else {
                HttpError error = (HttpError) body;
                listener.onHttpError(taskId, error.getCode(), error);
            }
        }
        HttpManager.getInstance().removeRequest(taskId);
    }

    /**
     * 拉取最新的key并保存
     */
    private static void requestKeyFromServer(final V3ApiRequest request) {
        // If the request cannot be built or has no API, a 596 error is stored as the key outcome
        // and nothing is sent. Otherwise the reply is parsed as XKLRsp and either outcome is
        // stored through saveKeyRsp or saveKeyError. An exception from execute is also stored as
        // 596.
        BaseHttpRequest req = request.buildRequest();
        if (req == null || TextUtils.isEmpty(req.getApi())) {
            String msg = "The v3 key can't request because of request builder ";
            msg += (req == null ? "is null" : "api is null");

            SimpleHttpResponse response = new SimpleHttpResponse(null, 596, new HttpError(msg, 596));
            saveKeyError(response.getStatusCode(), response.getException().toString(), request);
            return;
        }
        try {
            req.execute(new HttpObserver() {
                @Override
                public void onHttpSuccess(String taskId, Object body) {
                    XKLRsp rsp = (XKLRsp) body;
                    saveKeyRsp(rsp, request);
                }

                @Override
                public void onHttpError(String taskId, int code, HttpError e) {
                    saveKeyError(code, e.toString(), request);
                }
            }, XKLRsp.class);
        } catch (Exception e) {
            e.printStackTrace();

            saveKeyError(596, e.toString(), request);
        }
    }

    /**
     * Tags the list with the request's kId before handing it to HttpManager. It then records
     * status 200 and the list text in RequestConfig, which buildErrorReport reads later.
     */
    private static void saveKeyRsp(XKLRsp rsp, V3ApiRequest reqParam) {
        rsp.kId = reqParam.getKey();
        // 保存XKLRsp，留给解密使用
        HttpManager.getInstance().handleXklRsp(rsp);
        RequestConfig.setUpdateType(200);
        RequestConfig.setToken(rsp.toString());
        RequestConfig.setHost("");
    }

    /**
     * Even on failure, an XKLRsp with the right kId and a null list is handed to HttpManager. The
     * code and message go into RequestConfig for later failure reports.
     */
    private static void saveKeyError(int code, String msg, V3ApiRequest request) {
        XKLRsp rsp = new XKLRsp();
        rsp.kId = request.getKey();
        // 保存XKLRsp，留给解密使用
        HttpManager.getInstance().handleXklRsp(rsp);
        RequestConfig.setUpdateType(code);
        RequestConfig.setToken("");
        RequestConfig.setHost(msg);
    }

}
