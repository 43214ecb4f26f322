/*
 * Supplies the app-level variant of LicRequest, encrypting requests with Lic.encAppRequeset and
 * decrypting replies with Lic.decAppResponse; sending and reply handling stay in LicRequest.
 */
package com.gartera.license.request;

import com.cyviria.ppcore.Lic;

public class AppLicRequest extends LicRequest {

    public AppLicRequest(String uri, Object body, String api, int secretKey) {
        super(uri, body, api, secretKey);
    }

    @Override
    public Lic.Request encryptRequest(String md5, String srcData) {
        return Lic.encAppRequeset(md5, srcData);
    }

    @Override
    public Lic.Response decryptResponse(String md5, String srcData, String ppvKey) {
        return Lic.decAppResponse(md5, srcData, ppvKey);
    }
}
