/*
 * Static helpers that sign request parameters and URLs and build a short device sign. Each helper
 * catches its own failure and still returns a usable string: the unchanged input for the parameter
 * and URL helpers, a random salt for the device sign.
 */
package com.zalnotix.base.http.codec;

import android.text.TextUtils;

import com.lordara.base.bean.BoxIDInfo;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.DictionaryUtils;
import com.lordara.base.utils.Md5Util;
import com.zalnotix.base.http.report.HttpEventReporter;
import com.zalnotix.base.http.request.presenter.RequestBR;

public class HttpCerParam {
    /**
     * On failure the input is returned without a checksum and the exception is logged.
     */
    public static String encodeRequestParam(String input) {
        try {
            input = RequestBR.appendChecksum(input);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.verboseObject("HttpCerParam",
                    DictionaryUtils.getDictionaryLabel(false, "5VoUCQPhdj3dXiDii6tu0hhEnDqmbiQNMphQG4oFtSI%3D",
                    32), e);
        }
        return input;
    }

    public static String encodeApiParam(String url) {
        try {
            // Empty URLs and the literal "0" are returned unsigned; if buildSignature throws, the
            // assignment never happens and the original URL is returned.
            if (!TextUtils.isEmpty(url) && !TextUtils.equals("0", url)) {
                url = HttpEventReporter.buildSignature(url);
            }
        } catch (Exception e) {
            Logger.verboseObject("HttpCerParam",
                    DictionaryUtils.getDictionaryLabel(false, "5OwyInGCRhTGWU%2FexH2MNw%3D%3D",
                    32), e);
        }
        return url;
    }

    public static String buildDeviceSign(BoxIDInfo boxIDInfo) {
        try {
            // The digest input concatenates channel, mac, model, sn and uuid in that order,
            // followed by a fixed dictionary text, so changing the order changes every sign.
            String md5 = Md5Util.digestString(boxIDInfo.channel + boxIDInfo.mac + boxIDInfo.model + boxIDInfo.sn
                    + boxIDInfo.uuid + DictionaryUtils.getDictionaryText(false, "ThcnwpPDqDlBMm1YCcORw40gw6fDmg=="));
            // Keeps only the last four characters of the digest.
            return md5.substring(md5.length() - 4);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.verboseObject("HttpCerParam",
                    DictionaryUtils.getDictionaryText(false,
                    "vgfY%2FGv6UTrS%2B9m6yx8ZiP50oDQWztMLI%2FivqPtTtfw%3D"), e);
            // Any failure, such as a null BoxIDInfo, yields a random salt, so a failed sign
            // differs on each call.
            return ResponseCodec.generateSalt();
        }
    }
}
