/*
 * Holds a task, a result code, a plain data payload and an optional encrypted payload, and turns
 * them into typed objects on demand. getAesObject picks a path by secretKey: modes 1 and 2 read
 * data directly, while every other mode decrypts aesData with a key and IV parsed from data as an
 * AesData object. toObject is the shared last step for both paths.
 */
package com.gartera.bean.response;

import android.util.Log;

import com.gartera.bean.data.AesData;
import com.gartera.util2.CbcCipherUtil;
import com.gartera.util2.JsonUtil;

public class LicListenerResponse {
    private static final String TAG = "LicListenerResponse";

    private String task;
    private int code;
    private String data;
    private String aesData;

    private int secretKey;
    private String api;

    public int getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(int secretKey) {
        this.secretKey = secretKey;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * A code of 0 means success; any other value, negatives included, counts as failure.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public String getAesData() {
        return aesData;
    }

    public void setAesData(String aesData) {
        this.aesData = aesData;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public <T> T getDataObject(Class<T> clazz) {
        return toObject(data, clazz);
    }

    public <T> T getAesObject(Class<T> clazz) {
        switch (secretKey) {
            case 1:
            case 2:
                return toObject(data, clazz);
            case 3:
            case 4:
            default:
                // A null or empty aesData returns null before any decryption, for modes 3 and 4
                // and for any unlisted value such as 0.
                if (aesData == null || aesData.equals("")) {
                    return null;
                } else {
                    logShow("aesData:" + aesData);
                    AesData tempData = getDataObject(AesData.class);
                    String json = CbcCipherUtil.decryptWith(aesData, tempData.getKey(), tempData.getIv());
                    return toObject(json, clazz);
                }
        }
    }

    private <T> T toObject(String content, Class<T> clazz) {
        // isAssignableFrom also matches supertypes of String such as Object and CharSequence, so
        // asking for Object.class returns the raw string instead of parsing JSON.
        if (clazz.isAssignableFrom(String.class)) {
            return (T) content;
        } else {
            return JsonUtil.fromJson(content, clazz);
        }
    }

    @Override
    public String toString() {
        return "\n" + "task:" + task
                + "\n" + "code:" + code
                + "\n" + "data:" + data
                + "\n" + "aesData:" + aesData;
    }

    private void logShow(String message) {
        Log.e(TAG, "[" + api + "]\t" + message);
    }

}
