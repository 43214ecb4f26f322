/*
 * Holds the host, timeout and host-status settings that RequestManager.applyBuilder reads, partly
 * straight from its package-private fields; each setter returns the builder so calls can be
 * chained.
 */
package com.zalnotix.base.http.request.presenter;

import android.annotation.SuppressLint;
import android.support.annotation.Keep;

import com.zalnotix.base.http.cache.CacheProvider;

/**
 * 用于生成请求所需的基本请求参数
 */
@Keep
public class RequestBuilder {

    boolean useKeyHost;

    int timeout = 30000;

    /**
     * -1 marks the status as unset, which makes getHostStatus load it from the shared cache.
     */
    int hostStatus = -1;

    String host, backupHost, ipHost;

    @SuppressLint("WrongConstant")
    public int getHostStatus() {
        // The cache is read only while the field is -1; after the first load the value is kept
        // even if the cache later changes.
        hostStatus = -1 == hostStatus ?
                CacheProvider.getHttpCache().getInt("HostStatusKeyPattern") : hostStatus;
        return hostStatus;
    }

    public boolean isUseKeyHost() {
        return useKeyHost;
    }

    public String getHost() {
        return host;
    }

    public String getIpHost() {
        return ipHost;
    }

    public RequestBuilder setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public RequestBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public RequestBuilder setBackupHost(String backupHost) {
        this.backupHost = backupHost;
        return this;
    }

    public RequestBuilder setUseKeyHost(boolean useKeyHost) {
        this.useKeyHost = useKeyHost;
        return this;
    }
}
