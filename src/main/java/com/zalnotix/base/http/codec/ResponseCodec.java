/*
 * Encodes request objects into strings or bytes and turns response text back into objects, using
 * Gson for JSON and DictionaryUtils for encoding in mode 32 or 48. Outgoing content is an optional
 * random salt followed by the string itself or the object's JSON. Incoming content may carry an
 * api path after a "***" separator; only the part before it is decoded, and the path appears only
 * in log and error text. A String target gets the decoded text directly, while other classes are
 * parsed by Gson from the decoded bytes.
 */
package com.zalnotix.base.http.codec;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lordara.base.bean.DictionaryType;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.DictionaryUtils;
import com.lordara.base.utils.StringUtils;
import com.zalnotix.base.http.xkl.XKLFacade;
import com.zalnotix.base.reporter.EventReporter;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public class ResponseCodec {
    /**
     * Shares the Gson instance of EventReporter, so its configuration applies to both.
     */
    private final static Gson gson = EventReporter.GSON;
    /**
     * Public and not final: any assignment changes what ResponseParser.getDecodedLabel returns,
     * which decodes it in mode 48.
     */
    public static String encodedLabel = "f%2Bd3yfGt2%2FJd5C7jP6svFlWDmjaEkrX7JLN1ZBw2ukbjy4QDeypNHZ0dj84eMbAIviznd6cqPpMdJlJryd6xepmk1s3qURPn%2BJr39ryO6Xs%2FNUZARMOEmhDPy9yAHmq5aAATW97MKgYulptK%2F5pes3pL%2B6hjWdjMkxiBa6qJK7kH1HOhUv56sXz8UIWlPfUthToz4sknTa5KHwJEYW%2BwVATEai29YBuhGBEo4SxbR5X7CPrfI98soLU2a3ibpNZQJEoC9TDU2S3hF8K4Lc7JsGlyp%2BkRmkRaC2ICLuXa8YEEV3nxjcqnEoTQ%2BPvKtBsEH8mxmawPvuF5j5qvRxxuFyGQZV89rhKHMUisG0eUq24MOT3HxvhKFF%2BmSaNl8DydvZNldzfjT8u1mLcUmKqKj%2BVj4NfZrZqP3CLMGNk9XnMHtbJdV%2BQ2ijhtw2siKGE0cw%2FCfMEofMEtMjh6ngj2xuDyG0Qsxlxf018QOyTQnnCyLjUNPhcRtXDvkA7q3mhoUUjGOpVIs5vX1TvjHhE1onV7BZTXFXxDO9gaUF3TRPfVQJbhBO5kV8xNdEbj4Mel";

    public static String encryptObjectOptionalSalt(Object params, boolean includeSaltPrefix) {
        // Without the prefix the salt is the empty string, so the content is encoded as is.
        String salt = includeSaltPrefix ? generateSalt() : "";
        return encryptWithMode(params, 32, salt);
    }

    public static String generateSalt() {
        return StringUtils.randomString(4);
    }

    /**
     * Unlike encryptObjectOptionalSalt, this uses mode 48 and is always salted.
     */
    public static String encryptObject(Object params) {
        return encryptWithMode(params, 48, generateSalt());
    }

    public static String encryptObjectWithSalt(Object params) {
        return encryptObjectOptionalSalt(params, true);
    }

    public static byte[] toJsonBytes(Object params) {
        String content = gson.toJson(params);
        // Plain JSON without encoding; getBytes() with no charset uses the platform default.
        return content.getBytes();
    }

    /**
     * Byte variants take no salt; this one uses mode 32 and encryptBytesLong uses mode 48.
     */
    public static byte[] encryptBytes(Object params) {
        return encryptBytesWithMode(params, 32, "");
    }

    public static byte[] encryptBytesLong(Object params) {
        return encryptBytesWithMode(params, 48, "");
    }

    public static Object decryptObject(String content, Class<?> clazz) {
        return decryptWithMode(content, clazz, 32);
    }

    public static Object decryptObjectLong(String content, Class<?> clazz) {
        return decryptWithMode(content, clazz, 48);
    }

    /**
     * Always mode 48, with an explicit key and IV instead of the mode's own.
     */
    public static Object decryptWithKeys(String content, Class<?> clazz, String secretKey, String iv) {
        return decryptWithKeysLong(content, clazz, secretKey, iv);
    }

    public static String encryptWithMode(Object params, @DictionaryType.DictionaryTypeValue int type, String salt) {
        String content;
        if (params != null) {
            // Strings are used as they are; any other object is serialised by Gson, so a String is
            // never wrapped in JSON quotes.
            if (params instanceof String) {
                content = salt + params.toString();
            } else {
                content = salt + gson.toJson(params);
            }

        } else {
            // A null object encodes the salt alone, which is empty when unsalted.
            content = salt;
        }
        return DictionaryUtils.getDictionaryLabel(true, content, type);
    }

    private static byte[] encryptBytesWithMode(Object params, @DictionaryType.DictionaryTypeValue int type, String salt) {
        String content;
        if (params != null) {
            if (params instanceof String) {
                content = salt + params.toString();
            } else {
                content = salt + gson.toJson(params);
            }
        } else {
            content = salt;
        }
        // Logs the unencoded content at debug level before encoding.
        Logger.debug("HttpCer", "Before En ：" + content);
        return DictionaryUtils.getDictionaryTextByType(true, content, type).getBytes();
    }

    /**
     * Passing empty key and IV makes encryptWithKeys use the mode rather than a key pair.
     */
    private static Object decryptWithMode(String content, Class<?> clazz, @DictionaryType.DictionaryTypeValue int type) {
        return decryptInternal(content, clazz, type, "", "");
    }

    private static Object decryptWithKeysLong(String content, Class<?> clazz, String secretKey, String iv) {
        return decryptInternal(content, clazz, 48, secretKey, iv);
    }

    /**
     * No decoding here: the part before "***" is parsed by Gson as plain JSON, and the part after
     * it serves only as the api name in error logs.
     */
    public static Object decryptWithSplitKey(String content, Class<?> clazz) {
        String apiKey = "";
        String[] segments = splitSegments(content);
        String encoded = content;
        // Content without the separator is parsed whole with an empty api name.
        if (segments != null && segments.length > 1) {
            encoded = segments[0];
            apiKey = segments[1];
        }

        return parseJson(clazz, apiKey, null, encoded);
    }

    private static Object decryptInternal(String content, Class<?> clazz,
                                          @DictionaryType.DictionaryTypeValue int type,
                                          String secretKey, String iv) {
        String apiKey = "";
        String[] segments = splitSegments(content);
        String encoded = content;
        if (segments != null && segments.length > 1) {
            encoded = segments[0];
            apiKey = segments[1];
        }

        // A String target skips Gson and returns the decoded text.
        if (String.class.equals(clazz)) {
            String decryptResponse = encryptWithKeys(encoded, type, secretKey, iv);
            logDecryptResponse(decryptResponse, apiKey);
            return decryptResponse;
        }

        // Other targets are decoded, converted to platform-default bytes and handed to parseJson
        // with a null json so it reads from the bytes.
        byte[] data = encryptWithKeys(encoded, type, secretKey, iv).getBytes();
        logDecryptedBytes(clazz, apiKey, data);
        return parseJson(clazz, apiKey, data, null);
    }

    private static Object parseJson(Class<?> clazz, String apiKey, byte[] data, String json) {
        try {
            // An empty or null json selects the byte branch; Gson returns null for empty input,
            // which ResponseParser turns into an HttpError.
            if (TextUtils.isEmpty(json)) {
                InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(data));
                return gson.fromJson(reader, clazz);
            }
            return gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            Logger.error("HttpCer", "The api is " + apiKey + " , DecryptResponse is fail, caused by gson!");
            throw new JsonSyntaxException("Json对象转换失败，errMsg = " + e.toString());
        }
    }

    private static void logDecryptedBytes(Class<?> clazz, String apiKey, byte[] data) {
        // Skipped while Logger is off and for classes XKLFacade marks as its own.
        if (!Logger.isEnabled() || XKLFacade.isXKLClass(clazz)) return;
        String content = TextUtils.isEmpty(apiKey) ? "decrypt response ：" : "The api is " + apiKey + " , decrypt response ：";
        Logger.verboseObject("HttpCer", content, data);
    }

    /**
     * Used for decoding despite its name: every call passes false to DictionaryUtils.
     */
    public static String encryptWithKeys(String content, @DictionaryType.DictionaryTypeValue int type, String... keys) {
        // Needs two non-empty keys to use the pair; for example decryptObject passes "" and "", so
        // it falls back to the mode, while with both keys set the mode is ignored.
        if (keys == null || keys.length <= 1 || TextUtils.isEmpty(keys[0]) || TextUtils.isEmpty(keys[1])) {
            return DictionaryUtils.getDictionaryTextByType(false, content, type);
        } else {
            return DictionaryUtils.getDictionaryTextByPair(false, content, keys[0], keys[1]);
        }
    }

    private static String[] splitSegments(String content) {
        if (content.contains("***")) {
            return content.split("\\*\\*\\*");
        }
        return null;
    }

    private static void logDecryptResponse(Object result, String apiKey) {
        // The decoded text is logged only while Logger is enabled, prefixed with the api name when
        // one is known.
        if (!Logger.isEnabled()) return;
        String prefix = TextUtils.isEmpty(apiKey) ? "decrypt response ：" : "The api is " + apiKey + " , decrypt response ：";
        Logger.debug("HttpCer", prefix + result);
    }
}
