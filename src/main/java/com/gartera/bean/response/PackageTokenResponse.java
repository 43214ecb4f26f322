/*
 * Carries a single package token string, set and read through plain accessors.
 */
package com.gartera.bean.response;

public class PackageTokenResponse {

    private String packageToken;

    public String getPackageToken() {
        return packageToken;
    }

    public void setPackageToken(String packageToken) {
        this.packageToken = packageToken;
    }
}
