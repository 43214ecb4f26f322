/*
 * Process-wide static store for request settings: app id, host, token, app code and update type,
 * set and read through static accessors. setAppCode also saves the code in the HTTP config cache
 * under "UPDATE_APP_CODE"; the other setters keep their values only in memory. markUpdateTime
 * records the current wall-clock time in milliseconds.
 */
package com.zalnotix.base.http.request.stream;

import com.zalnotix.base.http.cache.CacheProvider;

public class RequestConfig {
    static String appId;
    static String host;
    static String token;
    static int appCode;
    static int updateType;
    static long lastUpdateTime;

    public static String getHost() {
        return host;
    }

    public static void setHost(String host) {
        RequestConfig.host = host;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        RequestConfig.token = token;
    }

    public static void markUpdateTime() {
        lastUpdateTime = System.currentTimeMillis();
    }

    public static void setAppCode(int appCode) {
        RequestConfig.appCode = appCode;
        // Saves the value just assigned, so unlike the other settings it outlives the process in
        // the cache.
        CacheProvider.getHttpConfigCache().putInt("UPDATE_APP_CODE", RequestConfig.appCode);
    }

    public static void setUpdateType(int updateType) {
        RequestConfig.updateType = updateType;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        RequestConfig.appId = appId;
    }

    public static int getUpdateType() {
        return updateType;
    }
}
