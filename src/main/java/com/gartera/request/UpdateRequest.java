/*
 * Describes the update-check HTTP request for BaseHttpRequest: a fixed domain, no second domain,
 * and a path built from the configured app id. For example, app id "abc" gives "/abc/update.json".
 */
package com.gartera.request;

import com.gartera.config.AuthConfig;
import com.zalnotix.base.http.request.BaseHttpRequest;

public class UpdateRequest extends BaseHttpRequest {
    @Override
    protected String getDomainName() {
        return "p2p.update.example";
    }

    @Override
    protected String getSecondDomainName() {
        return "";
    }

    @Override
    public String getApi() {
        String appId = AuthConfig.getInstance().getAppId();
        return "/" + appId + "/update.json";
    }

    @Override
    public int reqType() {
        return 0;
    }
}
