/*
 * Resource lookup request sent to /v3/vcudp/resource with second domain name res. Its parameters
 * carry the resource id, the VC URL and the device's ro.product.name system property as the
 * platform.
 */
package com.zalnotix.vc.bean.request;

import com.lordara.base.utils.SystemPropertyUtils;

/**
 * 获取资源信息的Request
 */
public class ResourceReq extends BaseReq {

    @Override
    public String getApi() {
        return "/v3/vcudp/resource";
    }

    @Override
    protected String getSecondDomainName() {
        return "res";
    }

    public ResourceReq(String resourceId, String vcUrl) {
        super();

        setParamObject(new Param(resourceId, vcUrl));
    }

    private static class Param {
        String id;
        String vcurl;
        String platform;

        Param(String id, String vcurl) {
            this.id = id;
            // The platform is read once, when each Param is built, with an empty string passed as
            // the default.
            this.platform = SystemPropertyUtils.getSystemPropertyOrDefault("ro.product.name", "");
            this.vcurl = vcurl;
        }
    }
}
