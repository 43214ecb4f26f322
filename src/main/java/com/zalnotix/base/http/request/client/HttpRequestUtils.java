/*
 * Shared request helpers: building a request body from a numeric type, setting timeouts on an
 * OkHttp builder, validating URLs, detecting the main thread, and writing failure and success log
 * blocks. When body creation fails it falls back from one type to another, ending at an empty text
 * body. Both log methods return at once when Logger is disabled.
 */
package com.zalnotix.base.http.request.client;

import android.os.Looper;
import android.text.TextUtils;

import com.lordara.base.bean.HttpStatusCode;
import com.lordara.base.debug.logger.Logger;
import com.zalnotix.base.reporter.EventReporter;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public class HttpRequestUtils {

    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType TEXT_TYPE = MediaType.parse("text/plain; charset=utf-8");

    public static String failTag = "DataEngine_HttpRequestFail";

    /**
     * requestBodyType picks the encoding. 0 sends obj as plain text, 1 serializes obj to JSON with
     * the shared Gson, and 2 sends obj, already a JSON string, as JSON. Any other value returns
     * null. On failure, type 1 falls back to 2, and types 0 and 2 fall back to an empty text body.
     */
    public static RequestBody createRequestBody(int requestBodyType, Object obj) {
        RequestBody requestBody = null;
        switch (requestBodyType) {
            case 0:

                try {
                    requestBody = RequestBody.create(TEXT_TYPE, (String) obj);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("getPostRequestBody", "获取TEXT RequestBody 失败，则执行TEXT类型,内容为空");
                    // Retrying with an empty string cannot hit the cast failure again, so this
                    // recursion stops after one step.
                    requestBody = createRequestBody(0, "");
                }

                break;
            case 1:

                try {
                    String requestBodyText = EventReporter.GSON.toJson(obj);
                    requestBody = RequestBody.create(JSON_TYPE, requestBodyText);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("getPostRequestBody", "获取JSON RequestBody 失败，则执行JSON_STRING类型");
                    // Type 2 casts obj to String, so a non-String obj that Gson could not
                    // serialize ends, through two fallbacks, as an empty text body.
                    requestBody = createRequestBody(2, obj);
                }

                break;
            case 2:

                try {
                    requestBody = RequestBody.create(JSON_TYPE, (String) obj);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("getPostRequestBody", "获取JSON_STRING RequestBody 失败，则执行TEXT类型,内容为空");
                    requestBody = createRequestBody(0, "");
                }

                break;
        }
        return requestBody;
    }

    /**
     * 设置 timeouts
     */
    public static OkHttpClient.Builder setTimeouts(OkHttpClient.Builder builder, int timeout) {
        // The same value, read as milliseconds, is used for the connect, write and read timeouts.
        // For example, 15000 gives each phase 15 seconds.
        long millisecond = timeout;
        return builder.connectTimeout(millisecond, TimeUnit.MILLISECONDS)
                .writeTimeout(millisecond, TimeUnit.MILLISECONDS)
                .readTimeout(millisecond, TimeUnit.MILLISECONDS);
    }

    /**
     * 判断URL 是否合规
     * √ Correct url
     * × Parse error url
     * × Empty url
     *
     * @param url url
     * @return 是否合规
     */
    public static boolean isValidUrl(String url) {
        boolean isValidUrl = !TextUtils.isEmpty(url) && HttpUrl.parse(url) != null;
        return isValidUrl;
    }

    /**
     * 判断当前是否为主线程
     */
    public static boolean isMainThread() {
        // A background thread with no looper gets null from myLooper, so the comparison gives
        // false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * log fail
     */
    public static void logFailure(String errMsg, int errCode, String reqUrl) {
        if (!Logger.isEnabled()) {
            return;
        }

        String err = "ErrCode : " + errCode;
        // Only messages containing "Exception", such as an exception's text, get the status
        // description for errCode prepended on its own line.
        if (errMsg.contains("Exception")) {
            errMsg = HttpStatusCode.getHttpStatusMsg(errCode) + "\n" + errMsg;
        }
        errMsg = "ErrMsg : " + errMsg;
        String reqUrlStr = "ReqUrl : " + reqUrl;
        Logger.error(failTag, "---------------------------Http Request OnFail--------------------------------------------");
        Logger.error(failTag, err);
        Logger.error(failTag, errMsg);
        Logger.error(failTag, reqUrlStr);
        Logger.error(failTag, "----------------------------******** End *********-----------------------------------------");
    }

    /**
     * log success
     */
    public static void logSuccess(String tag, int statusCode, String reqUrl) {
        if (!Logger.isEnabled()) {
            return;
        }

        // An empty tag falls back to a default success tag. Failure logs always use failTag
        // instead.
        if (TextUtils.isEmpty(tag)) {
            tag = "DataEngine_HttpRequestSuccess";
        }

        String statusCodeStr = "StatusCode : " + statusCode + " , " + HttpStatusCode.getHttpStatusMsg(statusCode);
        String reqUrlStr = "ReqUrl : " + reqUrl;
        Logger.debug(tag,
                "---------------------------Http Request OnSuccess--------------------------------------------");
        Logger.debug(tag, statusCodeStr);
        Logger.debug(tag, reqUrlStr);
        Logger.debug(tag,
                "----------------------------******** End *********-----------------------------------------");
    }

}
