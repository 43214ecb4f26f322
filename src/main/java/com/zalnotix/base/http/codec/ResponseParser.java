/*
 * Fills an HttpResponse body from its raw response text and leaves an existing HttpError body
 * untouched. String targets get the raw text unless the response asks for decoded content; other
 * targets are decoded by request type, and the result, or an HttpError describing the failure,
 * replaces the body. Callers read the outcome from getBody rather than from a return value; only
 * throwables that are not Exceptions escape, after the body is set.
 */
package com.zalnotix.base.http.codec;

import android.text.TextUtils;

import com.lordara.base.utils.DictionaryUtils;
import com.lordara.base.utils.UrlUtils;
import com.zalnotix.base.http.request.stream.V3ApiRequest;
import com.zalnotix.base.http.request.error.HttpError;
import com.zalnotix.base.http.request.result.HttpResponse;
import com.zalnotix.base.http.xkl.XKLFacade;

public class ResponseParser {
    /**
     * Decodes ResponseCodec.encodedLabel in mode 48 on every call; nothing is cached.
     */
    public static String getDecodedLabel() {
        return DictionaryUtils.getDictionaryLabel(false, ResponseCodec.encodedLabel, 48);
    }

    private static boolean isErrorResult(Object result) {
        return result != null && result instanceof HttpError;
    }

    public static void parseResponse(HttpResponse resp, Class<?> clazz) {
        // An error set earlier, such as a transport failure, is kept rather than overwritten by
        // parsing.
        if (isErrorResult(resp.getBody())) return;
        String content = resp.getRespString();
        // With a null or String class and no request for decoded content, the raw text becomes the
        // body unchanged.
        if (isStringResult(resp, clazz)) {
            resp.setBody(content);
            return;
        }

        // Empty text cannot build an object, so the body becomes an HttpError naming the wanted
        // class.
        if (TextUtils.isEmpty(content)) {
            String error = "RespParser error : You want to get an instance of "
                    + clazz.getSimpleName()
                    + ", but the response content is empty.";
            resp.setBody(new HttpError(error));
            return;
        }
        parseContent(resp, clazz, content);
    }

    private static boolean isStringResult(HttpResponse resp, Class<?> clazz) {
        return ((clazz == null || String.class.equals(clazz)) && !resp.isResultDeContent());
    }

    private static void parseContent(HttpResponse resp, Class<?> clazz, String content) {
        Object decryptResponse;
        try {
            content = content + "***" + UrlUtils.getUrlPath(resp.getReqUrl());
            decryptResponse = decodeByType(resp.getReqType(), resp.getParseRspType(),
                    content, clazz, resp.getRequestParams());
        } catch (Exception e) {
            String error = "RespParser error : the content cannot be decrypt to an instance of 《" + clazz.getSimpleName()
                    + "》";
            resp.setBody(new HttpError(error, e));
            return;
        } catch (Throwable e) {
            String error = "RespParser error : the content cannot be decrypt to an instance of 《" +
                clazz.getSimpleName() + "》";
            resp.setBody(new HttpError(error));
            throw e;
        }
        // A null result, for example from Gson on empty decoded text, is also stored as an
        // HttpError.
        if (decryptResponse == null) {
            String error = "RespParser error : the content cannot be decrypt to an instance of 《" +
                clazz.getSimpleName() + "》";
            decryptResponse = new HttpError(error);
        }
        resp.setBody(decryptResponse);
    }

    // The request type selects the decoding scheme of the response content
    private static Object decodeByType(
            int reqType, int parseRspType, String content, Class<?> clazz, V3ApiRequest requestParams) {

        // Type 1 decodes in mode 32, type 3 in mode 48, and type 2 goes to XKLFacade together with
        // the request parameters.
        switch (reqType) {
            case 1:
                return ResponseCodec.decryptObject(content, clazz);
            case 2:
                return XKLFacade.decodeResponse(content, clazz, requestParams);
            case 3:
                return ResponseCodec.decryptObjectLong(content, clazz);
            // Any other type, 0 included, is parsed as plain JSON without decoding.
            default:
                return ResponseCodec.decryptWithSplitKey(content, clazz);
        }
    }
}
