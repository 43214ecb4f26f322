/*
 * Supplies the private variant of LicRequest through Lic.encPriRequeset and Lic.decPriResponse,
 * and turns on user mode so sent parameters carry the session user key instead of the device uuid.
 */
package com.gartera.license.request;

import com.cyviria.ppcore.Lic;

public class PriLicRequest extends LicRequest {

    public PriLicRequest(String uri, Object body, String api, int secretKey) {
        super(uri, body, api, secretKey);
        setUserMode(true);
    }

    @Override
    public Lic.Request encryptRequest(String md5, String srcData) {
        return Lic.encPriRequeset(md5, srcData);
    }

    @Override
    public Lic.Response decryptResponse(String md5, String srcData, String ppvKey) {
        return Lic.decPriResponse(md5, srcData, ppvKey);
    }
}
