/*
 * Builds an HTTP request for "/v2/testenv/sec" on the "rp" second-level domain, with retries set
 * to 0.
 */
package com.lordara.base.host;

import com.zalnotix.base.http.request.BaseHttpRequest;

public final class TestEnvSecRequest extends BaseHttpRequest {

    public TestEnvSecRequest() {
        setMaxRetry(0);
    }

    @Override protected String getSecondDomainName() {
        return "rp";
    }

    @Override
    public String getApi() {
        return "/v2/testenv/sec";
    }

}
