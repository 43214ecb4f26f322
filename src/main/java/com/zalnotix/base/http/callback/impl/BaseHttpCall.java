/*
 * Builds an OkHttp request from an HttpRequest and a DataEngine and creates the Call for it; it
 * never executes the call itself. buildRequest takes the URL from the DataEngine and, for reqType
 * 2, first loads a key request builder. It then sets headers and, for POST only, picks exactly one
 * body: a prebuilt body or content bytes, else an upload pipe, else a multipart form with an
 * optional file. createCall derives a per-request client from the shared HttpClientManager client,
 * applies SSL, timeout and interceptors, and registers the call under the request id. Subclasses
 * are expected to call buildRequest first and pass its builder to createCall.
 */
package com.zalnotix.base.http.callback.impl;

import android.text.TextUtils;

import com.lordara.base.debug.logger.Logger;
import com.zalnotix.base.http.HttpManager;
import com.zalnotix.base.http.callback.HttpRequestHandle;
import com.zalnotix.base.http.request.HttpRequest;
import com.zalnotix.base.http.request.client.HttpClientManager;
import com.zalnotix.base.http.request.client.HttpRequestUtils;
import com.zalnotix.base.http.request.client.SslUtils;
import com.zalnotix.base.http.request.engine.DataEngine;
import com.zalnotix.base.http.request.interceptor.RedirectInterceptor;
import com.zalnotix.base.http.request.stream.PipeRequestBody;
import com.zalnotix.base.http.request.stream.ProgressRequestBody;
import com.zalnotix.base.http.request.result.SimpleHttpResponse;
import com.zalnotix.base.http.xkl.XKLFacade;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class BaseHttpCall implements HttpRequestHandle {
    /**
     * Request settings read by every builder step and by createCall.
     */
    protected HttpRequest observer;

    /**
     * Kept for subclasses; buildRequest reads only getUrl from the DataEngine it is given.
     */
    protected DataEngine config;

    public BaseHttpCall(HttpRequest observer, DataEngine config) {
        this.observer = observer;
        this.config = config;
    }

    protected Request.Builder buildRequest(HttpRequest observer, DataEngine config) {
        Request.Builder builder = new Request.Builder();
        String url = config.getUrl();
        ensureV3KeyBuilder(observer);
        builder.url(url);
        // The method code comes from the field, not the parameter; 2 means POST, every other value
        // GET, and only POST gets a body.
        int method = this.observer.method();
        String methodStr = method == 2 ? "POST" : "GET";
        Logger.info("HttpRequest", "Http Request " + methodStr + "：" + url);
        applyHeaders(observer, builder);
        // header() replaces any caller-supplied "method" header with the chosen method name.
        builder.header("method", methodStr);
        if (method == 2) {
            applyRequestBody(observer, builder);
        }

        return builder;
    }

    /**
     * Runs at most once per request: later builds see a non-null builder and skip loading.
     */
    private void ensureV3KeyBuilder(HttpRequest observer) {
        if (shouldLoadV3Key(observer)) {
            // parseRspType 1 selects the cached request from XKLFacade; any other value selects
            // the key request.
            observer.setV3KeyApiRequestBuilder(observer.getParseRspType() == 1
                    ? XKLFacade.getCacheRequest() : XKLFacade.getKeyRequest());
        }
    }

    private boolean shouldLoadV3Key(HttpRequest observer) {
        return observer.getReqType() == 2 && observer.getV3KeyApiRequestBuilder() == null;
    }

    /**
     * Body priority: content from applyPostContent, then an upload pipe, then multipart; each
     * applier returns true once it has set a body, so later ones are skipped.
     */
    private void applyRequestBody(HttpRequest observer, Request.Builder builder) {
        if (applyPostContent(observer, builder)) return;
        if (applyUploadPipe(observer, builder)) return;
        applyMultipartBody(observer, builder);
    }

    private boolean applyUploadPipe(HttpRequest observer, Request.Builder builder) {
        if (observer.getUploadPipe() != null) {
            builder.post(new PipeRequestBody(observer.getUploadPipe()));
            return true;
        }
        return false;
    }

    private void applyMultipartBody(HttpRequest observer, Request.Builder builder) {
        MultipartBody.Builder formBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        formBuilder = addFormParts(observer, formBuilder);
        formBuilder = addUploadFilePart(observer, formBuilder);

        try {
            // OkHttp's MultipartBody.Builder.build() throws when no part was added, for example
            // with no form map and no file; the catch then posts an empty JSON body instead of
            // failing the request.
            builder.post(new ProgressRequestBody(observer.getUploadFileObserver(), formBuilder.build()));
        } catch (Exception e) {
            e.printStackTrace();
            if (builder != null) {
                builder.post(RequestBody.create(HttpRequestUtils.JSON_TYPE, ""));
            }
        }
    }

    private boolean applyPostContent(HttpRequest observer, Request.Builder builder) {
        int reqType = observer.getReqType();
        // reqType 0 uses the caller's prebuilt RequestBody; every other reqType posts
        // postContent() bytes as JSON, and a null or zero-length array falls through to the next
        // applier.
        if (reqType == 0) {
            RequestBody postRequestBody = observer.getPostRequestBody();
            if (postRequestBody != null) {
                builder.post(postRequestBody);
                return true;
            }
        } else {
            byte[] content = observer.postContent();
            if (content != null && content.length > 0) {
                builder.post(RequestBody.create(HttpRequestUtils.JSON_TYPE, content));
                return true;
            }
        }
        return false;
    }

    private MultipartBody.Builder addUploadFilePart(HttpRequest observer, MultipartBody.Builder formBuilder) {
        File uploadFile = observer.getUploadFile();
        // The file goes in as one octet-stream part, with form field name and file name taken from
        // the request.
        if (uploadFile != null) {
            String formDataName = observer.getUploadFileFormDataName();
            String fileName = observer.getUploadFileName();
            formBuilder.addPart(
                    Headers.of("Content-Disposition", "form-data; name=" + formDataName
                            + "; filename=" + fileName),
                    RequestBody.create(MediaType.parse("application/octet-stream"), uploadFile));
        }
        return formBuilder;
    }

    private MultipartBody.Builder addFormParts(HttpRequest observer, MultipartBody.Builder formBuilder) {
        // 构建表单形式的RequestBody
        Map<String, String> postMap = observer.getPostFormMap();
        // A null or empty map adds no fields; with no file either, build() fails and the
        // empty-JSON fallback applies.
        if (postMap != null && !postMap.isEmpty()) {
            for (Map.Entry<String, String> entry : postMap.entrySet()) {
                formBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        return formBuilder;
    }

    private void applyHeaders(HttpRequest observer, Request.Builder builder) {
        // 设置Content-Type
        builder.addHeader("Content-Type", HttpRequestUtils.TEXT_TYPE.toString());
        // Connection: close is sent by default.
        builder.addHeader("Connection", "close");

        Map<String, String> headerMap = observer.headers();
        if (headerMap != null && !headerMap.isEmpty()) {
            for (Map.Entry<String, String> headEntry : headerMap.entrySet()) {
                // Only these two defaults are removed before the caller's value is added, so the
                // caller's Content-Type and Connection replace them while other names are simply
                // added.
                if (TextUtils.equals(headEntry.getKey(), "Content-Type")
                        || TextUtils.equals(headEntry.getKey(), "Connection")) {
                    builder.removeHeader(headEntry.getKey());
                }
                // OkHttp rejects null or invalid header names and values; such a header is printed
                // and skipped so the remaining headers still apply.
                try {
                    builder.addHeader(headEntry.getKey(), headEntry.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void logException(Exception e) {
        // Stack traces are printed only while Logger is enabled.
        if (Logger.isEnabled()) {
            e.printStackTrace();
        }
    }

    /**
     * Default is a no-op; a subclass that holds a call must override it to stop it.
     */
    @Override
    public void cancel() {

    }

    @Override
    public void release() {

    }

    /**
     * Returns null unless a subclass overrides it.
     */
    @Override
    public SimpleHttpResponse getResponse() {
        return null;
    }

    protected boolean shouldVerifyCertificate(HttpRequest observer) {
        // Certificates are checked only when the request is HTTPS and asks for the check; either
        // flag false relaxes checking in SslUtils.
        return observer.isHttps() && observer.isCheckHttpsCertificate();
    }

    protected Call createCall(HttpRequest observer, Request.Builder builder) {
        OkHttpClient okHttpClient = HttpClientManager.getInstance().getClient();
        // newBuilder shares the base client's connection pool and dispatcher, while the settings
        // changed below stay on this request's client only.
        OkHttpClient.Builder httpBuilder = okHttpClient.newBuilder();
        // True only for reqType 0; passed as the third argument to SslUtils.applySsl.
        boolean isGet = observer.getReqType() == 0;
        httpBuilder = SslUtils.applySsl(httpBuilder, shouldVerifyCertificate(observer), isGet);

        // 如果不等于默认值，重新设置超时时间
        if (observer.timeout() != HttpManager.getInstance().getTimeout()) {
            httpBuilder = HttpRequestUtils.setTimeouts(httpBuilder, observer.timeout());
            // This override sits inside the non-default branch, so a pipe upload with the default
            // timeout keeps the normal read timeout; 0 means no read timeout in OkHttp.
            if (observer.getUploadPipe() != null) {
                httpBuilder.readTimeout(0, TimeUnit.MILLISECONDS);
            }
        }

        // Added on the derived builder, so each request gets one RedirectInterceptor without
        // adding more to the shared client.
        httpBuilder.addInterceptor(new RedirectInterceptor());

        if (observer.isOpenHttpLogger()) {
            // The shared logging interceptor runs as a network interceptor only for requests that
            // enable HTTP logging.
            httpBuilder.addNetworkInterceptor(HttpClientManager.getInstance().getLoggingInterceptor());
        }

        okHttpClient = httpBuilder.build();

        Call newCall = okHttpClient.newCall(builder.build());
        // The call is recorded in HttpClientManager under the request id before it is returned.
        HttpClientManager.getInstance().addCall(observer.getId(), newCall);
        return newCall;
    }
}
