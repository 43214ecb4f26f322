/*
 * Encrypted monitor request that targets URL_MONITOR on the VcContext host under the second domain
 * "monitor", with parse type 1 as in BaseReq.
 */
package com.zalnotix.vd.bean.request;

import com.zalnotix.base.http.request.EncryptedRequest;
import com.zalnotix.vd.VcContext;
import com.zalnotix.vd.bean.URLS;

public class MonitorReq extends EncryptedRequest {

    public MonitorReq(Object postObject) {
        // Uses setPostObject for the body, whereas ReportReq and ResourceReq use setParamObject.
        setPostObject(postObject);
    }

    @Override
    protected String getDomainName() {
        return VcContext.INSTANCE.getHost();
    }

    @Override
    public String getApi() {
        return URLS.URL_MONITOR;
    }

    @Override
    public int getParseRspType() {
        return 1;
    }

    @Override
    protected String getSecondDomainName() {
        return "monitor";
    }
}
