/*
 * Turns request parameters into encoded strings and server responses back into objects, both
 * through DictionaryUtils with dictionary type 32. Encoding may put a 4-character random prefix in
 * front of the payload. The payload is a String as given, or any other object serialized to JSON
 * by Gson. Decoding runs the response through DictionaryUtils with a false flag and parses the
 * text with the shared Gson.
 */
package com.zalnotix.p2p.http;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lordara.base.bean.DictionaryType;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.DictionaryUtils;
import com.lordara.base.utils.StringUtils;
import com.zalnotix.base.reporter.EventReporter;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public class HttpCipher {

    /**
     * Reuses the Gson instance held by EventReporter rather than building its own.
     */
    private static final Gson GSON = EventReporter.GSON;

    /**
     * When isRandom is false the prefix is the empty string, so the text handed to DictionaryUtils
     * is exactly the payload.
     */
    public static String encryptParamV2(Object param, boolean isRandom) {
        String header = isRandom ? getRandomString() : "";
        return encryptParam(param, 32, header);
    }

    private static String getRandomString() {
        return StringUtils.randomString(4);
    }

    /**
     * Convenience overload that always adds the random prefix.
     */
    public static String encryptParamV2(Object param) {
        return encryptParamV2(param, true);
    }

    /*
     * 随机前缀 + 参数内容，按字典类型加密
     */
    private static String encryptParam(Object param, @DictionaryType.DictionaryTypeValue int dictionaryType, String randomString) {
        // Starts as the prefix alone, so a null param encodes just the prefix, or the empty string
        // when there is no prefix.
        String textForEncryption = randomString;
        if (param != null) {
            if (param instanceof String) {
                textForEncryption = randomString + param.toString();
            } else {
                // For example, the prefix "ab12" and an object whose only field is x = 1 give the
                // text "ab12{"x":1}".
                textForEncryption = randomString + GSON.toJson(param);
            }
        }
        // Passes true as the first argument, while decryptResponse passes false to
        // getDictionaryTextByType.
        return DictionaryUtils.getDictionaryLabel(true, textForEncryption, dictionaryType);
    }

    /**
     * 加密消息
     */
    private static byte[] encryptContent(Object param, @DictionaryType.DictionaryTypeValue int dictionaryType, String randomString) {
        String textForEncryption = randomString;
        if (param != null) {
            if (param instanceof String) {
                textForEncryption = randomString + param.toString();
            } else {
                textForEncryption = randomString + GSON.toJson(param);
            }
        }
        Logger.debug("HttpCipher", "加密前：" + textForEncryption);
        String dictionaryString = DictionaryUtils.getDictionaryTextByType(true, textForEncryption, dictionaryType);
            return dictionaryString.getBytes();
    }

    private static Object decryptResponse(String response, Class<?> cls, @DictionaryType.DictionaryTypeValue int type) {
        // Decodes with the false flag, then wraps the resulting bytes in a reader so Gson can
        // parse them straight into cls.
        String dictionary = DictionaryUtils.getDictionaryTextByType(false, response, type);
        byte[] bytes = dictionary.getBytes();
        Logger.verboseObject("HttpCipher", "解密后：", bytes);
        InputStreamReader inputStreamReader = new InputStreamReader(new ByteArrayInputStream(bytes));
        Object data;
        try {
            data = GSON.fromJson(inputStreamReader, cls);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // When a String was asked for and the text is not valid JSON, the raw decoded text is
            // returned. For any other class the result is null, which callers have to handle.
            data = String.class.equals(cls) ? new String(bytes) : null;
        }
        return data;
    }

    /**
     * P2PParamsRequest uses this to decode the source-service response into DownloadParams.
     */
    public static Object decryptResponseV2(String response, Class<?> cls) {
        return decryptResponse(response, cls, 32);
    }

}
