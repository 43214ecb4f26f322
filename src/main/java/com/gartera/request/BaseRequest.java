package com.gartera.request;

import com.cyviria.ppcore.PPCore;
import com.gartera.license.request.AppLicRequest;
import com.gartera.license.request.PriLicRequest;
import com.gartera.license.request.SynLicRequest;

/**
 * 业务授权接口请求基类
 */
class BaseRequest {

    /**
     * Builds a key of the form "name=value", e.g. withUuid("login") gives "login=" followed by
     * PPCore.getUuid().
     */
    String withUuid(String key) {
        return key + "=" + PPCore.getUuid();
    }

    /**
     * Same key form as withUuid, but the value is PPCore.getSN().
     */
    String withSn(String key) {
        return key + "=" + PPCore.getSN();
    }

    /**
     * 业务接口请求
     *
     * @param key      业务授权 key
     * @param data     请求参数
     * @param api      请求接口
     * @param listener 响应回调
     */
    String buildRequest(String key, Object data, String api, ResponseCallback listener) {
        // Sets the request mode to 0 by default.
        return buildRequest(key, data, api, 0, listener);
    }

    /**
     * 业务接口请求
     *
     * @param key      业务授权 key
     * @param data     请求参数
     * @param api      请求接口
     * @param listener 响应回调
     */
    String buildRequest(String key, Object data, String api, int reqMode, ResponseCallback listener) {
        // Sets the send mode to -1 by default, the same value that every signed and unsigned
        // request passes.
        return buildRequest(key, data, api, reqMode, -1, listener);
    }

    /**
     * 业务接口请求
     *
     * @param key      业务授权 key
     * @param data     请求业务数据
     * @param api      请求接口
     * @param listener 响应回调
     */
    String buildRequest(String key, Object data, String api, int reqMode, int sendMode, ResponseCallback listener) {
        // The listener is set before send, so it is already in place when the request runs.
        AppLicRequest request = new AppLicRequest(key, data, api, reqMode);
        request.setListener(listener);
        return request.send(sendMode);
    }

    /**
     * 业务接口请求，开启用户模式
     *
     * @param key      业务授权 key
     * @param data     请求参数
     * @param api      请求接口
     * @param listener 响应回调
     */
    String buildSignedRequest(String key, Object data, String api, ResponseCallback listener) {
        return buildSignedRequest(key, data, api, 0, listener);
    }

    /**
     * 业务接口请求，开启用户模式
     *
     * @param key      业务授权 key
     * @param data     请求参数
     * @param api      请求接口
     * @param listener 响应回调
     */
    String buildSignedRequest(String key, Object data, String api, int reqMode, ResponseCallback listener) {
        // Signed requests made through the subclasses always run in user mode.
        return buildSignedRequest(true, key, data, api, reqMode, listener);
    }

    /**
     * 业务接口请求
     *
     * @param isUserCust 是否开启用户模式
     * @param key        业务授权 key
     * @param data       请求参数
     * @param api        请求接口
     * @param listener   响应回调
     */
    private String buildSignedRequest(boolean isUserCust, String key, Object data, String api, int reqMode, ResponseCallback listener) {
        PriLicRequest request = new PriLicRequest(key, data, api, reqMode);
        request.setListener(listener);
        request.setUserMode(isUserCust);
        // Signed requests always send with mode -1, and callers cannot change it.
        return request.send(-1);
    }

    /**
     * 同步接口请求，关闭用户模式
     *
     * @param key      业务授权 key
     * @param data     请求参数
     * @param api      请求接口
     * @param listener 响应回调
     */
    String buildUnsignedRequest(String key, Object data, String api, ResponseCallback listener) {
        // Unsigned requests always run with user mode off and take no request mode.
        return buildUnsignedRequest(false, key, data, api, listener);
    }

    /**
     * 同步接口请求
     *
     * @param isUserCust 是否开启用户模式
     * @param key        业务授权 key
     * @param data       请求参数
     * @param api        请求接口
     * @param listener   响应回调
     */
    private String buildUnsignedRequest(boolean isUserCust, String key, Object data, String api, ResponseCallback listener) {
        SynLicRequest request = new SynLicRequest(key, data, api);
        request.setListener(listener);
        request.setUserMode(isUserCust);
        return request.send(-1);
    }

}
