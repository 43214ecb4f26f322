/*
 * URL helpers. normalizeUrl trims and throws NullPointerException when nothing is left. isVcUrl
 * matches a leading "vc" or "vd", case-insensitively, followed by at least one more character, so
 * "vc" alone is false. filterVcUrls returns null for a null or empty list, and otherwise the
 * non-empty VC entries in order, which may be none.
 */
package com.zalnotix.player;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayUrls {
    public static String normalizeUrl(String origin) {
        String playUrl = origin.trim();
        if (TextUtils.isEmpty(playUrl)) {
            throw new NullPointerException("播放链接不能为空!!");
        }
        return playUrl;
    }

    public static boolean isVcUrl(String playUrl) {
        if (null != playUrl && playUrl.length() > 2) {
            String substring = playUrl.substring(0, 2);
            return "vc".equalsIgnoreCase(substring) || "vd".equalsIgnoreCase(substring);
        }
        return false;
    }

    public static List<String> filterVcUrls(List<String> origin) {
        if (origin == null || origin.isEmpty()) {
            return null;
        }
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < origin.size(); i++) {
            String httpUrl = origin.get(i);
            if (!TextUtils.isEmpty(httpUrl) && isVcUrl(httpUrl)) {
                urls.add(httpUrl);
            }
        }
        return urls;
    }
}
