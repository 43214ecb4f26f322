/*
 * Builds a canned HttpResponse for a request instead of calling the network, and hands it to the
 * engine's main-looper handler after the request's configured delay. If the request carries an
 * assert HttpError whose code is not 200, that error becomes the body and its code becomes the
 * status. Otherwise a JSON file named after the request's class is read through FileUtils and
 * parsed with Gson into the engine's response class. The message is tagged RESPONSE, so
 * EngineHandler routes it into DataEngine.deliverResult.
 */
package com.zalnotix.base.http.request.engine;

import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.FileUtils;
import com.zalnotix.base.http.HttpManager;
import com.zalnotix.base.http.callback.impl.BaseHttpCall;
import com.zalnotix.base.http.request.HttpRequest;
import com.zalnotix.base.http.request.error.HttpError;
import com.zalnotix.base.http.request.result.HttpResponse;
import com.zalnotix.base.reporter.EventReporter;

import java.util.concurrent.TimeUnit;

public class AssertTask extends BaseHttpCall {

    public AssertTask(HttpRequest observer, DataEngine config) {
        super(observer, config);
    }

    @Override
    public void release() {
        // The result is built right away on the calling thread; only its delivery waits for the
        // delay.
        Message message = Message.obtain(config.getHandler(), EngineHandler.RESPONSE, buildAssertResult(config.getResponseClass()));
        // The assert response time is taken as milliseconds, so a value of 300 delivers the result
        // 300 ms later.
        long delayMills = TimeUnit.MILLISECONDS.toMillis(observer.getRequestAssertResponseTime());
        config.getHandler().sendMessageDelayed(message, delayMills);
    }


    @NonNull
    private HttpResponse buildAssertResult(Class<?> cls) {
        HttpError error = observer.getAssertHttpError();
        HttpResponse result = new HttpResponse();
        // A null error, or one with code 200, takes the file-backed success path; an error with
        // code 500 yields status 500 with the error as the body.
        if (error != null && error.getCode() != 200) {
            error.setUrl(result.getReqUrl());
            result.setStatusCode(error.getCode());
            result.setBody(error);
        } else {
            String json = FileUtils.readFile(HttpManager.getInstance().getContext(), ensureV3KeyBuilder(observer));
            Object body;
            try {
                // If the file text does not parse into cls, the raw string is kept as the body, so
                // the listener still receives the content.
                body = EventReporter.GSON.fromJson(json, cls);
            } catch (Exception e) {
                body = json;
                Logger.error("HttpRequest", Logger.stackTraceToString(e));
            }
            result.setExtra(observer.getApi());
            result.setStatusCode(200);
            result.setRespString(json);
            result.setBody(body);
        }
        // These fields are set on both paths, and reqType is always 0 for asserted results.
        result.setReqType(0);
        result.setParseRspType(observer.getParseRspType());
        result.setReqUrl(observer.reqUrl());
        return result;
    }


    /**
     * Derives the file name from the runtime class's simple name, lowercased: a subclass named
     * LoginRequest maps to loginrequest.json, and an anonymous subclass, whose simple name is
     * empty, maps to .json.
     */
    @NonNull
    private String ensureV3KeyBuilder(HttpRequest observer) {
        String className = observer.getClass().getSimpleName();
        if (TextUtils.isEmpty(className)) {
            className = "";
        }
        className = className.toLowerCase();
        return className + ".json";
    }
}
