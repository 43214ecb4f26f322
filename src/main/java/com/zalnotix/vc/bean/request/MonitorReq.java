/*
 * Encrypted monitor request whose constructor argument becomes the POST body. It is sent to the
 * /v3/vcudp/monitor path on the VcContext host, with second domain name monitor and parse type 1.
 */
package com.zalnotix.vc.bean.request;

import com.zalnotix.base.http.request.EncryptedRequest;
import com.zalnotix.vc.VcContext;

public class MonitorReq extends EncryptedRequest {

    public MonitorReq(Object postObject) {
        super();
        setPostObject(postObject);
    }

    @Override
    protected String getDomainName() {
        return VcContext.INSTANCE.getHost();
    }

    @Override
    public String getApi() {
        return "/v3/vcudp/monitor";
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
