/*
 * Public entry point for key-list decryption of V3 responses, where each method forwards to the
 * package-private XKLPresenter and its shared static state. init must run first so the app id and
 * secret exist before getKeyRequest caches its request. setRequestCounts must run before
 * getRequestLimit reads the array it sets.
 */
package com.zalnotix.base.http.xkl;

import android.content.Context;

import com.zalnotix.base.http.HttpManager;
import com.zalnotix.base.http.request.engine.DataEngine;
import com.zalnotix.base.http.request.stream.V3ApiRequest;
import com.zalnotix.base.http.request.result.HttpResponse;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Description: 键值对加解密的对外入口
 * </p>
 * {@link XKLPresenter} 辅助类，实现具体逻辑
 * </p>
 */

public final class XKLFacade {

    public static void init(Context context) {
        XKLPresenter.init(context);
    }

    public static CopyOnWriteArrayList<XKLRsp> addRsp(CopyOnWriteArrayList<XKLRsp> data, XKLRsp rsp) {
        return XKLPresenter.addRsp(data, rsp);
    }

    public static Object decodeResponse(String body, Class<?> parseRspType, V3ApiRequest requestParams) {
        return XKLPresenter.decodeResponse(body, parseRspType, requestParams);
    }

    public static void handleResult(HttpResponse httpResponse) {
        XKLPresenter.handleResult(httpResponse);
    }

    public static void processResults(String kId, ConcurrentHashMap<String, DataEngine> engineMap) {
        XKLPresenter.processResults(kId, engineMap);
    }

    public static boolean isXKLClass(Class<?> clazz) {
        return XKLPresenter.isXKLClass(clazz);

    }

    public static boolean isKeyListEmpty(String kId) {
        return XKLPresenter.isKeyListEmpty(kId);
    }

    /**
     * Returns the secret loaded by init; it stays empty if init failed or was never called.
     */
    public static String getAppSecret() {
        return XKLPresenter.appSecret;
    }

    public static void setRequestCounts(int[] counts) {
        XKLPresenter.requestCounts = counts;
    }

    /**
     * The limit is picked by the current retry count. For example, retry count 1 returns
     * requestCounts[1]. The default array has three slots, covering retry counts 0 to 2.
     */
    public static int getRequestLimit() {
        int retryCount = HttpManager.getInstance().getRetryCount();
        return XKLPresenter.requestCounts[retryCount];
    }

    public static V3ApiRequest getKeyRequest() {
        return XKLPresenter.getKeyRequest();
    }

    public static V3ApiRequest getCacheRequest() {
        return XKLPresenter.getCacheRequest();
    }
}
