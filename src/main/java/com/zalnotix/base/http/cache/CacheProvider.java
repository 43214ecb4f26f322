/*
 * Hands out the two SpHelper stores of the HTTP code, "zalnotix_http" for HTTP data and
 * "zalnotix_http_config" for request configuration, each looked up through the HttpManager
 * singleton's context on every call.
 */
package com.zalnotix.base.http.cache;

import com.lordara.base.utils.AppUtils;
import com.lordara.base.utils.sp.SpHelper;
import com.zalnotix.base.http.HttpManager;

/**
 * HTTP相关功能Sp数据存储类
 */
public class CacheProvider {
    /**
     * HTTP数据存储
     */
    public static SpHelper getHttpCache(){
        return AppUtils.getSharedLoader(HttpManager.getInstance().getContext()).getSpHelper(HttpManager.getInstance().getContext(),"zalnotix_http",true);
    }
    /**
     * 请求配置数据缓存
     */
    public static SpHelper getHttpConfigCache(){
        return AppUtils.getSharedLoader(HttpManager.getInstance().getContext()).getSpHelper(HttpManager.getInstance().getContext(),"zalnotix_http_config",true);
    }
}
