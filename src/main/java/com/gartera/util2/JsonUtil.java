/*
 * Converts objects to and from JSON with one shared Gson instance.
 */
package com.gartera.util2;

import com.google.gson.Gson;

/**
 * json转换工具
 */

public class JsonUtil {

    private final static Gson gson = new Gson();

    /**
     * Any parse failure is printed and becomes null, so callers must null-check.
     */
    public static <T> T fromJson(String content, Class<T> cls) {
        try {
            return gson.fromJson(content, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object data) {
        return gson.toJson(data);
    }

}
