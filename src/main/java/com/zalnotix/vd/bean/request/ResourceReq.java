package com.zalnotix.vd.bean.request;

import com.lordara.base.utils.SystemPropertyUtils;
import com.zalnotix.vd.bean.URLS;

public class ResourceReq  extends BaseReq{

    public ResourceReq(String vcUrl,String accUrl) {

        // replace removes every occurrence, not only a leading one, and a null vcUrl throws
        // NullPointerException.
        String id = vcUrl.replace("vc://","");
        setParamObject(new Param(id, accUrl));
    }

    @Override
    public String getApi() {
        return URLS.URL_RESOURCE;
    }

    @Override
    protected String getSecondDomainName() {
        return "res";
    }

    private static class Param {

        String id;
        String platform;
        String vcurl;

        Param(String id, String vcurl) {
            this.id = id;
            this.platform = SystemPropertyUtils.getSystemProperty("ro.product.name","");
            this.vcurl = vcurl;
        }
    }
}
