/*
 * Forwards each line from OkHttp's logging interceptor to Android's log at info level, under one
 * fixed tag.
 */
package com.zalnotix.base.http.request.interceptor;

import android.util.Log;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * okhttp 日志类
 */
public class HttpLogger implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(String message) {
        Log.i("HttpRequest_Logger", message);
    }
}
