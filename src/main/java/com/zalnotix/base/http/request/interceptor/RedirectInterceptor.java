/*
 * Runs after the chain has followed any redirects and compares the original request URL with the
 * final one. If they differ and the final status is not 200, it sends the request again. When the
 * scheme changed, it resends an unchanged copy of the original request. When the scheme is the
 * same and the method is not GET, it resends with an added "method: GET" header, which is an
 * ordinary header and does not change the HTTP method.
 */
package com.zalnotix.base.http.request.interceptor;

import com.lordara.base.debug.logger.Logger;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 重定向拦截
 */
public class RedirectInterceptor implements Interceptor {


    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response;
        Request request = chain.request();
        HttpUrl url1 = request.url();
        response = chain.proceed(request);
        // response.request() is the last request OkHttp sent, after its own redirect handling, so
        // it differs from the original only when a redirect was followed.
        HttpUrl url2 = response.request().url();

        if (!url1.equals(url2) && response.code() != 200) {
            Logger.warn("HttpRequest", "-----------重定向Url开始-----------");
            Logger.debug("HttpRequest", "Before: " + url1.toString());
            Logger.debug("HttpRequest", "After: " + url2.toString());

            if (!url1.scheme().equals(url2.scheme())) {
                // 协议转换
                Logger.debug("HttpRequest", "跨协议Scheme");
                Logger.debug("HttpRequest", "Before : " + url1.scheme());
                Logger.debug("HttpRequest", "After : " + url2.scheme());
                // newBuilder().build() copies the original request, so this sends again to the
                // original URL, not to the redirect target.
                Request build = request.newBuilder().build();
                response = chain.proceed(build);
            } else {
                // A GET whose scheme did not change is returned as received, with no extra call.
                if (!request.method().equals("GET")) {
                    //如果请求不成功，并且请求方式不是GET
                    Logger.debug("HttpRequest", "POST转GET");
                    //构造一个带有 method: GET 请求头的新请求
                    Request.Builder newRequest = request.newBuilder();
                    newRequest.header("method", "GET");
                    response = chain.proceed(newRequest.build());
                }
            }
            Logger.warn("HttpRequest", "-----------重定向Url结束-----------");
        }
        return response;
    }
}
