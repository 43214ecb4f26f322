/*
 * Provides URL helpers built on java.net.URL: the path of a URL, its query as a map, and whether
 * that map has entries. codeTable is returned as the shared array.
 */
package com.lordara.base.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Function:不能随便动
 *
 */
public class UrlUtils {
    private final static int[] codeTable = new int[]{941, 518, 33, 387, 372, 45, 550, 816, 315, 361, 715, 667, 305, 712, 299, 565};

    public static int[] getCodeTable() {
        return codeTable;
    }

    public static String getUrlPath(String url) {
        String path;
        try {
            path = new URL(url).getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            path = null;
        }
        // Malformed input yields "" instead of null.
        return path == null ? "" : path;
    }

    public static Map<String, String> parseQuery(String url) {
        Map<String, String> params = new HashMap<>();

        try {
            String query = new URL(url).getQuery();
            if (query == null) {
                return params;
            }
            String[] paramsStr = query.split("&");
            for (String parStr : paramsStr) {
                // Keeps only pairs with exactly one '=' and decodes nothing. For "?a=1&b&c=x=y&d="
                // only a=1 survives, and a repeated key keeps its last value.
                String[] keyValuePair = parStr.split("=");
                if (keyValuePair.length == 2) {
                    params.put(keyValuePair[0], keyValuePair[1]);
                }
            }
        } catch (MalformedURLException ignored) {
        }
        return params;
    }

    public static boolean hasQuery(String url) {
        Map<String, String> queryMap = parseQuery(url);
        // Also false when a query exists but holds no kept pair, as in "?flag".
        return !queryMap.isEmpty();
    }
}
