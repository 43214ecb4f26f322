/*
 * Holds one shared OkHttpClient in an enum singleton. The client is created on first use, with
 * 30-second read and write timeouts and retry on connection failure. release cancels every queued
 * and running call and drops the client, so the next getHttpClient builds a new one.
 */
package com.zalnotix.vc.util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public enum  OkHttpUtil {
    INSTANCE;

    private static final String TAG = "OkHttpUtil";

    private OkHttpClient mClient;

    public OkHttpClient getHttpClient() {
        synchronized (this) {
            if (mClient == null) {
                mClient = getClient();
            }
        }
        return mClient;
    }

    private OkHttpClient getClient() {
        return new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    public void release() {
        synchronized (this) {
            if (mClient != null) {
                mClient.dispatcher().cancelAll();//取消全部请求
            }
            mClient = null;
        }
    }

    /**
     * Returns successful responses and also 400 or 404 responses, so a caller can tell a missing
     * resource from a network failure, which gives null. A returned Response keeps its body open
     * until the caller closes it.
     */
    public static Response getResponse(OkHttpClient mClient, String resourceUrl) {
        return getResponse(mClient,resourceUrl,true);
    }
    /**
     * Returns only successful responses. Any other status, or an IOException, gives null.
     */
    public static Response getResponseWithout404(OkHttpClient mClient, String resourceUrl) {
        return getResponse(mClient,resourceUrl,false);
    }
    private static Response getResponse(OkHttpClient mClient, String resourceUrl,boolean with404) {
        Call call = mClient.newCall(new Request.Builder().url(resourceUrl).build());
        try {
            Response response = call.execute();

            if (response.isSuccessful()) {
                return response;
            }
            if(with404) {
                if (response.code() == 404 || response.code() == 400) return response;
            }
            else
            {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
