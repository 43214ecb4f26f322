/*
 * Holds a result code, a data string, an AES payload string and a dynamic key, all set and read
 * through plain accessors; unlike LicListenerResponse it does no decoding itself. toString renders
 * the object as JSON through JsonUtil.toJson.
 */
package com.gartera.bean.response;

import com.gartera.util2.JsonUtil;

public class LicResponse {
    private int Code;
    private String Data;
    private String AesData;
    private String DynKey;


    public String getDynKey() {
        return DynKey;
    }

    public void setDynKey(String dynKey) {
        this.DynKey = dynKey;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        this.Data = data;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        this.Code = code;
    }

    public String getAesData() {
        return AesData;
    }

    public void setAesData(String aesData) {
        this.AesData = aesData;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
