/*
 * Static helpers that turn request data into encoded strings through ResponseCodec, choosing the
 * codec variant from a protocol version number.
 */
package com.zalnotix.base.http.request.presenter;

import com.lordara.base.bean.BoxIDInfo;
import com.zalnotix.base.http.codec.HttpCerParam;
import com.zalnotix.base.http.codec.ResponseCodec;

import java.io.File;

/**
 * Encode client request params.
 */

public class RequestEncoder {

    /**
     * Versions 0 and 3 pass through. Any other value becomes 2 when the path starts with v3, with
     * or without a leading slash, and 1 otherwise: (5, "/v3/key") gives 2 and (5, "/user") gives
     * 1.
     */
    public static int resolveVersion(int version, String url) {
        if (version != 0 && version != 3) {
            return (url.startsWith(File.separator) ? url.startsWith(File.separator + "v3") : url.startsWith("v3")) ? 2 : 1;
        }
        return version;
    }

    /**
     * Any exception is printed and swallowed, and an empty string is returned.
     */
    public static String encodeObject(int v, Object rspWrapper) {
        String enc = "";
        try {
            enc = serializeObject(v, rspWrapper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enc;
    }

    /**
     * Overwrites sn and uuid on the passed object with their encoded forms before signing, so the
     * caller's instance is changed; a failure is printed and yields an empty string.
     */
    public static String encodeBoxInfo(int v, BoxIDInfo info) {
        String enc = "";
        try {
            info.sn = HttpCerParam.encodeApiParam(info.sn);
            info.uuid = HttpCerParam.encodeRequestParam(info.uuid);
            String sign = HttpCerParam.buildDeviceSign(info);
            enc = encodeWithKey(v, info, sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enc;
    }

    public static String serializeObject(int v, Object rspWrapper) {
        // Version 1 selects the salted variant; every other version uses the plain one.
        return v == 1 ? ResponseCodec.encryptObjectWithSalt(rspWrapper) : ResponseCodec.encryptObject(rspWrapper);
    }

    public static String encodeWithKey(int v, Object object, String key) {
        // Version 1 selects mode 32 and every other version selects 48.
        return ResponseCodec.encryptWithMode(object, v == 1 ? 32 : 48, key);
    }
}
