/*
 * Runs one HTTP call synchronously and turns the reply into a SimpleHttpResponse. getResponse
 * builds the call and passes it to executeWithRetry, which re-runs a clone of it while the config
 * asks for a retry on the status code. A 200 reply is either returned as raw text or decoded by
 * request type. Type 2 tries the xkl decoder, and on failure blocks on a lock held by HttpManager
 * and decodes once more. An HttpResponse record created in executeWithRetry collects url, timing,
 * attempt count, body and status codes, and getResponse's finally block closes, deregisters and
 * reports the call.
 */
package com.zalnotix.base.http.request.engine;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lordara.base.bean.HttpStatusCode;
import com.lordara.base.debug.logger.Logger;
import com.zalnotix.base.http.HttpManager;
import com.zalnotix.base.http.callback.impl.BaseHttpCall;
import com.zalnotix.base.http.codec.ResponseCodec;
import com.zalnotix.base.http.report.HttpApiFailReporter;
import com.zalnotix.base.http.report.HttpEventReporter;
import com.zalnotix.base.http.request.HttpRequest;
import com.zalnotix.base.http.request.client.HttpClientManager;
import com.zalnotix.base.http.request.client.HttpRequestUtils;
import com.zalnotix.base.http.request.stream.RequestConfig;
import com.zalnotix.base.http.request.stream.V3ApiRequest;
import com.zalnotix.base.http.request.error.HttpError;
import com.zalnotix.base.http.request.result.HttpResponse;
import com.zalnotix.base.http.request.result.SimpleHttpResponse;
import com.zalnotix.base.http.xkl.XKLFacade;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

/**
 * <p>Description  : url request executor.</p>
 */
public class RequestExecutor extends BaseHttpCall {
    /**
     * Per-call record, created anew in executeWithRetry; the methods that write to it depend on
     * that having run first.
     */
    private HttpResponse record;

    RequestExecutor(HttpRequest observer, HttpCallback config) {
        super(observer, config);
    }

    @Override
    public SimpleHttpResponse getResponse() {
        final String reqUrl = config.getReqUrl();
        Response response = null;
        SimpleHttpResponse result = null;
        try {
            // The call is built from the request and config, given any upload file part, and then
            // executed; an IOException from the last attempt lands in the catch below.
            response = executeWithRetry(addUploadFilePart(observer, buildRequest(observer, config)));

            final int code = response.code();
            // The body is read completely and recorded before the success check, so the record
            // keeps the body of non-200 replies too.
            final String respContent = response.body().string();

            recordContent(respContent, code);

            // Only exactly 200 counts as success; a 201 or 204, for example, goes to
            // buildErrorResponse.
            result = (code == 200) ? buildSuccessResponse(reqUrl, respContent, code)
                    : buildErrorResponse(reqUrl, code);
        } catch (Exception e) {
            // Any Exception, including an InterruptedException from the retry sleep or the lock
            // wait, becomes a response whose code is derived from the exception text.
            result = handleException(reqUrl, e);
        } finally {
            closeResponse(response);
            // A null result is replaced by a 596 error so that reportResult below always receives
            // a response.
            result = fallbackResponse(result, reqUrl);
            reportResult(result, observer.getReqType());
        }
        return result;
    }

    /**
     * Each attempt executes call.clone(), because an OkHttp Call can be executed only once. A
     * failed attempt gets a code mapped from its exception text, and stats are updated after every
     * attempt so duration and count reflect the latest one.
     */
    private Response executeWithRetry(Call call) throws IOException, InterruptedException {
        record = createRecord(observer, config);
        observer.setStartTime();
        Response response = null;
        int code = 0;
        IOException exp = null;
        do {
            // Cleared on each pass, so a failure followed by a successful retry returns the
            // response, and only a failure on the last attempt is rethrown.
            exp = null;
            try {
                response = call.clone().execute();
                code = response.code();
            } catch (IOException e) {
                exp = e;
            }
            if (exp != null) {
                code = HttpStatusCode.getExceptionCode(exp.toString());
            }
            updateStats();
        } while (shouldRetry(code));
        if (exp != null) {
            throw exp;
        }
        return response;
    }

    /**
     * Has side effects when it returns true: it bumps the retry counter and sleeps the full
     * interval on the calling thread. The log shows whole seconds, so an interval of 800 ms logs
     * as 0.
     */
    private boolean shouldRetry(int code) throws InterruptedException {
        if (config.needRetry(code)) {
            observer.increaseRetryCounter();
            long retryInterval = observer.retryInterval();
            Logger.d("HttpRequest", "retry after " + TimeUnit.MILLISECONDS.toSeconds(retryInterval) + " seconds : " + observer.reqUrl());
            Thread.sleep(retryInterval);
            return true;
        }
        return false;
    }

    /**
     * Deregisters the id from both managers whether or not there was a response to close.
     */
    private void closeResponse(Response response) {
        if (response != null) {
            response.close();
        }
        removeRequest(observer.getId());
    }

    @NonNull
    private SimpleHttpResponse buildErrorResponse(String reqUrl, int code) {
        String errMsg = HttpStatusCode.getHttpStatusMsg(code);
        HttpRequestUtils.logFailure(errMsg, code, reqUrl);
        return new SimpleHttpResponse(null, code, new HttpError(errMsg, code));
    }

    @NonNull
    private SimpleHttpResponse buildSuccessResponse(String reqUrl, String respContent, int code) {
        // success
        HttpRequestUtils.logSuccess("HttpRequest", code, record.getReqUrl());
        Class clz = config.getResponseClass();
        // Raw text is returned when the response class is null or String and the request does not
        // ask for decoded content; an empty body becomes "".
        return isRawResult(clz, observer.isResultDeContent()) ?
                new SimpleHttpResponse((TextUtils.isEmpty(respContent) ? "" : respContent), code, null)
                : parseResponse(reqUrl, respContent, code, clz);
    }

    @NonNull
    private SimpleHttpResponse parseResponse(String reqUrl, String respContent, int code, Class<?> clz) {
        // Decoders receive the body with "***" and the api name appended; for body "abc" and api
        // "user" they get "abc***user", and error messages quote this same string.
        String content = respContent + "***" + observer.getApi();
        Object result = null;
        Exception exp = null;
        HttpError sourceErr;
        String respParserErr;
        SimpleHttpResponse parseResult = null;
        try {
            result = decodeByReqType(reqUrl, content, clz);
        } catch (Exception e) {
            exp = e;
            logException(e);
        } finally {
            // A decoder that threw or returned null both end here, producing a parser error that
            // keeps the HTTP code and the cause when there is one.
            if (result == null) {
                // error data, with the exception err if decoding threw one
                respParserErr = "RespParser error : the content cannot be decrypt to an instance of 《" + clz.getSimpleName() + "》\n The content is : " + content.trim();
                HttpError httpError = exp == null ? new HttpError(respParserErr) : new HttpError(respParserErr, exp);
                parseResult = new SimpleHttpResponse(null, code, httpError);
                HttpRequestUtils.logFailure(respParserErr, code, reqUrl);
            }
        }
        if (result != null) {
            // A decoder may return an HttpError instead of throwing; its own code then replaces
            // the HTTP status, such as the 600 set in finishResult.
            if (result instanceof HttpError) {
                // error data with source err
                sourceErr = (HttpError) result;
                parseResult = new SimpleHttpResponse(null, sourceErr.getCode(), sourceErr);
            } else {
                // success
                parseResult = new SimpleHttpResponse(result, code, null);
            }
        }

        return parseResult;
    }

    private Object decodeByReqType(String reqUrl, String respContent, Class<?> clz) throws InterruptedException {
        Object result;
        // Type 1 uses the split-key decoder, 2 the xkl decoder with a wait-and-retry fallback, 3
        // decryptObjectLong, and any other value decryptObject.
        switch (observer.getReqType()) {
            case 1:
                result = ResponseCodec.decryptWithSplitKey(respContent, clz);
                break;
            case 2:
                result = decodeWithFallback(respContent, clz, reqUrl);
                break;
            case 3:
                result = ResponseCodec.decryptObjectLong(respContent, clz);
                break;
            default:
                result = ResponseCodec.decryptObject(respContent, clz);
                break;
        }
        return result;
    }

    @Nullable
    private Object decodeWithFallback(String respContent, Class<?> clz, String reqUrl) throws InterruptedException {
        Object result = null;
        try {
            // An exception from the first xkl attempt is logged and handled like a null result.
            result = decodeXkl(respContent, clz, observer.getV3KeyApiRequestBuilder());
        } catch (Exception e) {
            logException(e);
        }
        if (result == null) {
            return waitAndDecode(reqUrl, respContent, clz);
        }
        return result;
    }

    /**
     * Sets status 601 and registers a listener carrying the request params with HttpManager. It
     * then waits, with no timeout, on the lock stored in HttpManager's extras under the request
     * key before decoding again. If no lock is stored under that key, synchronizing on null throws
     * a NullPointerException. An interrupt surfaces as InterruptedException in getResponse.
     */
    private Object waitAndDecode(String reqUrl, String respContent, Class<?> clz) throws InterruptedException {
        checkXkl(reqUrl);
        HttpResponse listener = new HttpResponse();

        listener.setRequestParams(observer.getV3KeyApiRequestBuilder());
        HttpManager.getInstance().addListener(listener);
        String key = listener.getRequestParams().getKey();
        ConcurrentHashMap locks = HttpManager.getInstance().getExtras(key);
        // block until the lock registered for this key is notified
        synchronized (locks.get(key)) {
            locks.get(key).wait();
        }

        return finishDecode(reqUrl, respContent, clz);
    }

    /**
     * Second xkl attempt. A thrown exception is kept as its stack-trace text, and finishResult
     * maps the outcome to status 602 with the body or to a 600 HttpError.
     */
    private Object finishDecode(String reqUrl, String respContent, Class<?> clz) {
        Object result = null;
        String errDesc = "";
        try {
            result = decodeXkl(respContent, clz, observer.getV3KeyApiRequestBuilder());
        } catch (Exception e) {
            errDesc = Logger.stackTraceToString(e);
        } finally {
            result = finishResult(reqUrl, record, result, errDesc);
        }
        return result;
    }

    private boolean isRawResult(Class<?> responseCls, boolean isResultDeContent) {
        // For example, a String class with isResultDeContent true is still decoded rather than
        // returned raw.
        return (responseCls == null || String.class.equals(responseCls)) && !isResultDeContent;
    }

    private void recordContent(String respContent, int code) {
        record.setRespString(respContent);
        record.setStatusCode(code);
    }

    @NonNull
    private SimpleHttpResponse handleException(String reqUrl, Exception e) {
        // Stats are updated first so the record's duration also covers failed calls.
        updateStats();
        String errMsg = e.toString();
        int errCode = HttpStatusCode.getExceptionCode(errMsg);
        HttpRequestUtils.logFailure(errMsg, errCode, reqUrl);
        logException(e);
        return new SimpleHttpResponse(null, errCode, e);
    }

    private void updateStats() {
        observer.setDuration();
        record.setRequestDuration(observer.getDuration());
        record.setRequestCount(observer.getRequstCount());
    }

    @NonNull
    private SimpleHttpResponse fallbackResponse(SimpleHttpResponse result, String reqUrl) {
        if (result == null) {
            // 596 is the code used when no result was produced at all.
            HttpError error = new HttpError(HttpStatusCode.getHttpStatusMsg(596), 596);
            result = new SimpleHttpResponse(null, 596, error);
            HttpRequestUtils.logFailure(error.getMessage(), 596, reqUrl);
        }
        return result;
    }

    /**
     * The full record is reported only for type-2 requests that produced no exception; every other
     * case reports just the status code, narrowed to a short.
     */
    private void reportResult(SimpleHttpResponse result, int reqType) {
        if (result.getException() == null && reqType == 2) {
            HttpEventReporter.getInstance().reportResult(record);
        } else {
            HttpEventReporter.getInstance().reportStatusCode(observer, (short) result.getStatusCode());
        }
    }

    private void removeRequest(String id) {
        HttpClientManager.getInstance().removeCall(id);
        HttpManager.getInstance().removeRequest(id);
    }

    /**
     * Sets status 601 on the record and logs it as a failure. For parse types 0 and 1, the record
     * is also reported when the key list for the request key is not empty.
     */
    private void checkXkl(String reqUrl) {
        record.setStatusCode(601);
        boolean isNull = XKLFacade.isKeyListEmpty(observer.getV3KeyApiRequestBuilder().getKey());

        switch (observer.getParseRspType()) {
            case 0:
            case 1:
                if (!isNull) {
                    HttpEventReporter.getInstance().reportResult(record);
                }
                break;
            default:
        }
        String s = "Is xkl empty : " + isNull + " , kId is " + observer.getV3KeyApiRequestBuilder().getKey();
        HttpRequestUtils.logFailure(s + " \n " + HttpStatusCode.getHttpStatusMsg(record.getStatusCode()), record.getStatusCode(), reqUrl);
    }

    private Object decodeXkl(String respContent, Class clz, V3ApiRequest requestParam) {
        return XKLFacade.decodeResponse(respContent, clz, requestParam);
    }

    /**
     * A null result sends a detailed fail report, sets status 600 and is returned as an HttpError
     * carrying the kl and api details. A non-null result sets status 602 and is stored as the
     * record body.
     */
    private Object finishResult(String reqUrl, HttpResponse record, Object result, String errDesc) {
        if (result == null) {
            HttpApiFailReporter reporter = buildErrorDetail(record, errDesc);
            String err = "kl_code = " + reporter.klCode + " , kl_errmsg = " + reporter.klErrMsg + " , kl_content = " + reporter.klContent;
            err += "api_code = " + reporter.apiCode + " , api_errmsg = " + reporter.apiErrMsg + " , api_content = " + reporter.apiContent;
            record.setStatusCode(600);
            HttpRequestUtils.logFailure(err, record.getStatusCode(), reqUrl);
            HttpError error = new HttpError(err, record.getStatusCode());
            result = error;
        } else {
            record.setStatusCode(602);
            record.setBody(result);

            HttpRequestUtils.logSuccess("HttpRequest", record.getStatusCode(), reqUrl);
        }
        return result;
    }

    private HttpApiFailReporter buildErrorDetail(HttpResponse record, String errDesc) {
        HttpApiFailReporter reporter = new HttpApiFailReporter();

        String content = record.getRespString();
        // An empty response string gets a fixed placeholder message. Content longer than 20
        // characters is cut to its first 10, so a 25-character string keeps 10, while a
        // 15-character one is kept whole.
        if (TextUtils.isEmpty(content)) {
            content = "解密内容为空";
        } else {
            if (content.length() > 20) {
                content = content.substring(0, 10);
            }
        }
        reporter.api = record.getExtra();
        reporter.apiCode = 600;
        reporter.apiErrMsg = errDesc;
        reporter.apiContent = content;
        // The kl fields come from global RequestConfig values, not from this request.
        reporter.klCode = RequestConfig.getUpdateType();
        reporter.klContent = RequestConfig.getToken();
        reporter.klErrMsg = RequestConfig.getHost();
        reporter.report();
        return reporter;
    }

    /**
     * Copies the identifying fields of the request into a fresh record; status, body and timing
     * are filled in later as the call proceeds.
     */
    private HttpResponse createRecord(HttpRequest observer, HttpCallback config) {
        HttpResponse record = new HttpResponse();
        record.setReqUrl(config.getReqUrl());
        record.setReqType(observer.getReqType());
        record.setParseRspType(observer.getParseRspType());
        record.setTaskId(observer.getId());

        record.setResultDeContent(observer.isResultDeContent());

        // api
        record.setExtra(observer.getApi());
        record.setRequestParams(observer.getV3KeyApiRequestBuilder());
        return record;
    }
}
