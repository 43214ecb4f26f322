/*
 * Caches TvUrlResponse objects as JSON in the "TvPlayInfo" preferences file, one entry per video
 * id, stamped with the time they were saved.
 */
package com.gartera.util.prefs;

import android.util.Log;

import com.gartera.bean.response.TvUrlResponse;
import com.gartera.util2.JsonUtil;

/**
 * 直播SP存取工具
 */
public class TvPlayPrefs extends PreferencesHelper {

    private static TvPlayPrefs instance;

    public static TvPlayPrefs getInstance() {
        if (null == instance) {
            instance = new TvPlayPrefs();
        }
        return instance;
    }

    private TvPlayPrefs() {
        super("TvPlayInfo");
    }

    /**
     * Wraps the id in pipes, e.g. 42 gives "|42|"; saveTvUrl and getTvUrl key entries by the plain
     * id "42" instead.
     */
    public static String buildKey(int videoId) {
        return "|" + videoId + "|";
    }

    public String getLocalLock() {
        return getString("localLock");
    }

    /**
     * A null response is ignored. Otherwise the caller's object gets the current time set on it
     * before it is serialized.
     */
    public void saveTvUrl(int videoId, TvUrlResponse response) {
        if (response != null) {
            response.setTime(System.currentTimeMillis());
            String json = JsonUtil.toJson(response);
            putString2(videoId + "", json);
        }
    }

    /**
     * An empty stored string means nothing was saved for this id; that case returns null and logs
     * it.
     */
    public TvUrlResponse getTvUrl(int videoId) {
        TvUrlResponse response = null;
        String json = getString(videoId + "");
        if (!json.equals("")) {
            response = JsonUtil.fromJson(json, TvUrlResponse.class);
        } else {
            Log.e("TvPlaySPUtil", "getTvUrl response is null");
        }
        return response;
    }
}
