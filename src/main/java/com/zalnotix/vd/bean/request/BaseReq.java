/*
 * Base for parameter-style requests: the domain comes from VcContext.INSTANCE.getHost() and the
 * parse type is 1, while ReportReq and ResourceReq add their API path and second domain name.
 */
package com.zalnotix.vd.bean.request;

import com.zalnotix.base.http.request.BaseHttpRequest;
import com.zalnotix.vd.VcContext;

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
