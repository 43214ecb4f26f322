/*
 * Process-wide singleton that forwards every call to the one RequestManager built in its private
 * constructor, so all callers share its listeners, per-key maps and settings. init supplies the
 * context. Several methods map onto differently named RequestManager calls: isEnabled reads
 * isWifiConnected, isCacheEnabled and setCacheEnabled use the running flag, and setMaxRetry and
 * getRetryCount go through host status.
 */
package com.zalnotix.base.http;

import android.content.Context;

import com.zalnotix.base.http.callback.HttpObserver;
import com.zalnotix.base.http.request.HttpRequest;
import com.zalnotix.base.http.request.presenter.RequestBuilder;
import com.zalnotix.base.http.request.presenter.RequestManager;
import com.zalnotix.base.http.request.result.HttpResponse;
import com.zalnotix.base.http.request.result.SimpleHttpResponse;
import com.zalnotix.base.http.xkl.XKLRsp;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * use to manage http's request, delegates to {@link RequestManager} to
 * operate network request;
 */
public class HttpManager {

  /**
   * volatile is required for the double-checked lock below; being public, the field reads null
   * until getInstance first runs.
   */
  public static volatile HttpManager INSTANCE;
  private RequestManager presenter;

  private HttpManager() {
    presenter = new RequestManager();
  }

  /**
   * The outer check skips locking once the instance exists, and the inner check stops two threads
   * that both saw null from each creating an instance.
   */
  public static HttpManager getInstance() {
    if (INSTANCE == null) {
      synchronized (HttpManager.class) {
        if (INSTANCE == null) {
          INSTANCE = new HttpManager();
        }
      }
    }
    return INSTANCE;
  }

  public void addListener(HttpResponse listener) {
    presenter.addListener(listener);
  }

  public void handleXklRsp(XKLRsp rsp) {
    presenter.sendKeyRsp(rsp);
  }

  /**
   * The context and builder go together to RequestManager.init.
   */
  public void request(Context context, RequestBuilder builder) {
    presenter.init(context, builder);
  }

  /**
   * The value is stored with changeHostStatus and read back by getRetryCount through
   * getHostStatus.
   */
  public void setMaxRetry(int retry) {
    presenter.changeHostStatus(retry);
  }

  public SimpleHttpResponse executeSync(HttpRequest request, Class<?> clazz) {
    return presenter.executeSync(request, clazz);
  }

  public String executeSyncRaw(HttpObserver observer, HttpRequest request, Class<?> clazz) {
    return presenter.executeSyncRaw(observer, request, clazz);
  }

  /**
   * just use cancel request
   */
  public void removeRequest(String id) {
    presenter.cancelRequest(id);
  }

  /**
   * Cancels by request key, while removeRequest cancels by id.
   */
  public void cancelRequest(String body) {
    presenter.cancelRequestByKey(body);
  }

  public void init(Context context) {
    presenter.setContext(context);
  }

  public void setErrorCodes(int[] codes) {
    presenter.updateKeys(codes);
  }

  public ConcurrentHashMap<String, CopyOnWriteArrayList<HttpResponse>> getListeners() {
    return presenter.getResultsByKey();
  }

  /**
   * just and only clear all for cancel
   */
  public void clearAll() {
    presenter.cancelAll();
  }

  public CopyOnWriteArrayList<XKLRsp> getXklResponses(String key) {
    return presenter.getKlRsps(key);
  }

  /**
   * This and the next three getters call getOrCreate methods, so a key's map is created on its
   * first lookup.
   */
  public ConcurrentHashMap<String, Boolean> getStatusFlags(String key) {
    return presenter.getOrCreateReadyFlag(key);
  }

  public ConcurrentHashMap<String, RequestManager.KeyFlagTask> getPresenterStates(String key) {
    return presenter.getOrCreateUpdater(key);
  }

  public ConcurrentHashMap<String, Boolean> getRequestFlags(String key) {
    return presenter.getOrCreateDoneFlag(key);
  }

  public ConcurrentHashMap<String, Object> getExtras(String key) {
    return presenter.getOrCreateLock(key);
  }

  public boolean isEnabled() {
    return presenter.isWifiConnected();
  }

  public boolean isReady() {
    return presenter.refreshReady();
  }

  public Context getContext() {
    return presenter.getAppContext();
  }

  public int getTimeout() {
    return presenter.getTimeout();
  }

  public String getBaseUrl() {
    return presenter.getHost();
  }

  public int getRetryCount() {
    return presenter.getHostStatus();
  }

  public boolean isCacheEnabled() {
    return presenter.isRunning();
  }

  /**
   * All arguments pass through unchanged to RequestManager.buildUrl.
   */
  public String buildUrl(boolean keyResponsePrepared, boolean encryptKey, String host, int port, String path, String httpKey, boolean protoSecure) {
    return presenter.buildUrl(keyResponsePrepared, encryptKey, host, port, path, httpKey, protoSecure);
  }

  public void setCacheEnabled(boolean r) {
    presenter.setRunning(r);
  }
}
