/*
 * Abstract base for HTTP requests that take their domain from the VcContext singleton's host and
 * use response parse type 1.
 */
package com.zalnotix.vc.bean.request;

import com.zalnotix.base.http.request.BaseHttpRequest;
import com.zalnotix.vc.VcContext;

/**
 * Request基类
 */
public abstract class BaseReq extends BaseHttpRequest {

    @Override
    protected String getDomainName() {
        return VcContext.INSTANCE.getHost();
    }

    @Override
    public int getParseRspType() {
        return 1;
    }
}
