package com.zalnotix.base.http.config;

/**
 * All fields are static, so there is one set of values per process. Every getter returns null
 * until setParams runs.
 */
public final class AppParams {
    private static String appId;
    private static String appKey;
    private static String channel;

    /**
     * 设置应用参数
     *
     * @param appId   应用ID
     * @param appKey  应用key
     * @param channel 应用渠道名称
     */
    static void setParams(String appId, String appKey, String channel) {
        // Overwrites all three values together; a later call replaces the earlier set entirely.
        AppParams.appId = appId;
        AppParams.appKey = appKey;
        AppParams.channel = channel;
    }

    /**
     * 返回应用ID
     *
     * @return 应用ID
     */
    static String getAppId() {
        return appId;
    }

    /**
     * 返回应用key
     *
     * @return 应用key
     */
    static String getAppKey() {
        return appKey;
    }

    /**
     * 返回渠道名称
     *
     * @return 渠道名称
     */
    static String getChannel() {
        return channel;
    }


}
