/*
 * Supplies the Syn variant of LicRequest through Lic.encSynRequeset and Lic.decSynResponse; its
 * constructor takes no secret key, so secretMode is 0.
 */
package com.gartera.license.request;

import com.cyviria.ppcore.Lic;

public class SynLicRequest extends LicRequest {

    public SynLicRequest(String uri, Object body, String api) {
        super(uri, body, api);
    }

    @Override
    public Lic.Request encryptRequest(String md5, String srcData) {
        return Lic.encSynRequeset(md5, srcData);
    }

    @Override
    public Lic.Response decryptResponse(String md5, String srcData, String ppvKey) {
        return Lic.decSynResponse(md5, srcData, ppvKey);
    }
}
