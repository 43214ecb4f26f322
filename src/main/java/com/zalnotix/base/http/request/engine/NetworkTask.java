/*
 * Runs one request over OkHttp and turns its outcome into an HttpResponse for DataEngine. cancel()
 * builds and enqueues the call with this object as its callback, and records the start time.
 * onFailure and onResponse record the duration, remove the call from HttpClientManager by request
 * id, and pass the filled response to config.deliverResult. A non-200 status or a failed body read
 * becomes an HttpError body carrying a code and the URL. DataEngine uses it to choose between
 * retry and error delivery.
 */
package com.zalnotix.base.http.request.engine;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lordara.base.bean.HttpStatusCode;
import com.zalnotix.base.http.callback.impl.BaseHttpCall;
import com.zalnotix.base.http.request.HttpRequest;
import com.zalnotix.base.http.request.client.HttpClientManager;
import com.zalnotix.base.http.request.client.HttpRequestUtils;
import com.zalnotix.base.http.request.error.HttpError;
import com.zalnotix.base.http.request.result.HttpResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class NetworkTask extends BaseHttpCall implements Callback {

    public NetworkTask(HttpRequest observer, DataEngine config) {
        super(observer, config);
    }

    @Override
    public void cancel() {
        // Declared outside the try so it can be handed to onFailure; if building fails first, it
        // stays null and onFailure uses an empty URL.
        Call call = null;
        try {
            call = createCall(observer, buildRequest(observer, config));
            //记录请求开始时间
            observer.setStartTime();
            //执行网络请求
            call.enqueue(this);
        } catch (Exception exception) {
            logException(exception);
            // Build or enqueue exceptions go down the same failure path as network errors, wrapped
            // in an IOException.
            onFailure(call, new IOException(exception.toString()));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        try {
            //记录请求时间
            observer.setDuration();
            // The exception is logged only when no attempts remain, so failures while retries are
            // still possible are not logged here.
            if (!observer.hasAttemptRemaining()) {
                logException(e);
            }
            // 移除该Call
            HttpClientManager.getInstance().removeCall(observer.getId());
            String url = (call == null) ? "" : call.request().url().toString();
            HttpError error = new HttpError(e.toString());
            error.setUrl(url);
            // The code comes from mapping the exception text through HttpStatusCode; DataEngine
            // retries only if it falls within 500–599.
            error.setCode(HttpStatusCode.getExceptionCode(e.toString()));
            HttpResponse bundle = buildErrorResult(observer, url, error);
            config.deliverResult(bundle);
        } catch (Exception exception) {
            // Exceptions inside this callback are logged and not rethrown.
            logException(exception);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        //记录请求时间
        observer.setDuration();
        // 移除该Call
        HttpClientManager.getInstance().removeCall(observer.getId());
        HttpResponse result = buildResponseResult(response, observer);
        int statusCode = result.getStatusCode();
        String reqUrl = result.getReqUrl();
        // Only a 200 reads the body; a 304, for example, becomes an HttpError with its standard
        // status text.
        if (statusCode == 200) {
            HttpRequestUtils.logSuccess("HttpRequest", statusCode, reqUrl);
            try {
                // string() consumes the body, and the finally block closes the response whether or
                // not the read succeeded.
                result.setRespString(response.body().string());
            } catch (Exception e) {
                String errorMessage = e.toString();
                // A failed read keeps status 200 but sets an HttpError body, which DataEngine's
                // success check rejects.
                setHttpError(result, HttpStatusCode.getExceptionCode(errorMessage), reqUrl, errorMessage);
                logException(e);
            } finally {
                response.close();
            }

        } else {
            String errorMsg = HttpStatusCode.getHttpStatusMsg(statusCode);
            setHttpError(result, statusCode, reqUrl, errorMsg);
            response.close();
        }
        //主线程回调
        config.deliverResult(result);
    }

    @NonNull
    private HttpResponse buildErrorResult(HttpRequest request, String reqUrl, HttpError error) {
        HttpResponse result = new HttpResponse();
        result.setTaskId(request.getId());
        result.setReqType(request.getReqType());
        result.setParseRspType(request.getParseRspType());
        result.setReqUrl(reqUrl);
        result.setRequestDuration(request.getDuration());
        result.setRequestCount((long) request.getRequstCount());
        result.setStatusCode(error.getCode());
        result.setBody(error);
        result.setRequestParams(request.getV3KeyApiRequestBuilder());
        return result;
    }

    /**
     * Copies request metadata and the HTTP status; the body is left for onResponse to fill in.
     */
    private HttpResponse buildResponseResult(Response response, HttpRequest request) {
        HttpResponse result = new HttpResponse();
        result.setTaskId(request.getId());
        result.setStatusCode(response.code());
        result.setReqType(request.getReqType());
        result.setParseRspType(request.getParseRspType());
        result.setReqUrl(response.request().url().toString());
        result.setRequestDuration(request.getDuration());
        result.setRequestCount(request.getRequstCount());
        result.setExtra(request.getApi());
        result.setResultDeContent(request.isResultDeContent());
        result.setRequestParams(request.getV3KeyApiRequestBuilder());
        return result;
    }

    private void setHttpError(HttpResponse result, int code, String url, String msg) {
        HttpError error;
        // An empty message falls back to the code-only HttpError constructor.
        if (TextUtils.isEmpty(msg)) {
            error = new HttpError(code);
        } else {
            error = new HttpError(msg, code);
        }
        error.setUrl(url);
        result.setBody(error);
    }
}
