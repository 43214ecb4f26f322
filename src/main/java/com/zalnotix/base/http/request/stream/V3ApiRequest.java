/*
 * Describes one API by path, second domain, domain, https flag and port, and turns it into a
 * BaseHttpRequest whose overrides return those values, with certificate checking on and request
 * type 3. buildRequest logs an error and returns null when both domain names are empty. getKey
 * joins the second domain, domain and api with "***". fetchResults uses that key to read the
 * stored XKLRsp list from HttpManager.
 */
package com.zalnotix.base.http.request.stream;

import android.text.TextUtils;

import com.lordara.base.debug.logger.Logger;
import com.zalnotix.base.http.HttpManager;
import com.zalnotix.base.http.request.BaseHttpRequest;
import com.zalnotix.base.http.request.client.HttpRequestUtils;
import com.zalnotix.base.http.xkl.XKLFacade;
import com.zalnotix.base.http.xkl.XKLRsp;

import java.util.concurrent.CopyOnWriteArrayList;

public class V3ApiRequest {


    private String api;
    private String secondDomain;
    private String domain;
    private boolean https;
    private int port;

    public V3ApiRequest() {
    }

    public V3ApiRequest(String api, String secondDomain, String domain, boolean https, int port) {
        this.api = api;
        this.secondDomain = secondDomain;
        this.domain = domain;
        this.https = https;
        this.port = port;
    }

    public BaseHttpRequest buildRequest() {
        if (TextUtils.isEmpty(domain) && TextUtils.isEmpty(secondDomain)) {
            Logger.error(HttpRequestUtils.failTag,
                    "****** The v3 key api is " + api + " , it 's domainName and secondDomainName is null, " +
                            "so can't request ! ******");
            return null;
        }
        return new BaseHttpRequest() {

            @Override
            public String getApi() {
                return V3ApiRequest.this.api;
            }

            @Override
            protected String getSecondDomainName() {
                return V3ApiRequest.this.secondDomain;
            }

            @Override
            protected String getDomainName() {
                return V3ApiRequest.this.domain;
            }

            @Override
            public boolean isHttps() {
                return V3ApiRequest.this.https;
            }

            @Override
            protected int getPort() {
                // A port of 0 or less counts as unset, and the value from
                // XKLFacade.getRequestLimit is used as the port instead.
                if (V3ApiRequest.this.port > 0) {
                    return V3ApiRequest.this.port;
                }
                return XKLFacade.getRequestLimit();
            }

            @Override
            public boolean isCheckHttpsCertificate() {
                return true;
            }

            @Override
            public int reqType() {
                return 3;
            }
        };
    }

    public final CopyOnWriteArrayList<XKLRsp> fetchResults() {
        return HttpManager.getInstance().getXklResponses(getKey());
    }

    public final String getKey() {
        api = TextUtils.isEmpty(api) ? "" : api;
        domain = TextUtils.isEmpty(domain) ? "" : domain;
        secondDomain = TextUtils.isEmpty(secondDomain) ? "" : secondDomain;
        return secondDomain + "***" + domain + "***" + api;
    }
}
