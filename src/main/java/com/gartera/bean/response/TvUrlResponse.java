/*
 * Holds a channel's live URL entries, its time-shift URL strings and a time value, and converts
 * between the two list shapes: getLiveUrl flattens entries into strings, and getTimeShiftBean
 * wraps strings into entries. equals compares toString text, which covers url and timeShiftUrls
 * but not time.
 */
package com.gartera.bean.response;

import android.util.Log;

import com.gartera.bean.response.bean.TvUrlBean;

import java.util.ArrayList;
import java.util.List;

public class TvUrlResponse {
    private static final String TAG = "TvUrlResponse";

    private List<TvUrlBean> url;
    private List<String> timeShiftUrls;
    private static final String TEST_TIME_SHIFT = "tslp://14933707291891E94CB14B03C6181E44?host=203.0.113.1:8200-32-0,203.0.113.2:8200-32-0";
    private long time;

    /**
     * Always returns a new list: empty when url is null or empty, otherwise each entry's value in
     * order.
     */
    public List<String> getLiveUrl() {
        List<String> stringList = new ArrayList<>();
        if (url != null && url.size() > 0) {
            for (TvUrlBean bean : url) {
                stringList.add(bean.getValue());
            }
            return stringList;
        }
        return stringList;
    }

    public List<TvUrlBean> getUrl() {
        return url;
    }

    public void setUrl(List<TvUrlBean> url) {
        this.url = url;
    }

    /**
     * Requires timeShiftUrls to be set; each string becomes a new TvUrlBean with only its value
     * filled in.
     */
    public List<TvUrlBean> getTimeShiftBean() {
        List<TvUrlBean> stringList = new ArrayList<>();
        for (String tempUrl : timeShiftUrls) {
            TvUrlBean tvUrlBean = new TvUrlBean();
            tvUrlBean.setValue(tempUrl);
            stringList.add(tvUrlBean);
        }
        return stringList;
    }

    /**
     * Returns a fresh copy of timeShiftUrls, so callers can change it without touching this
     * object; it also needs timeShiftUrls to be set.
     */
    public List<String> getTimeShiftUrl() {
        List<String> stringList = new ArrayList<>();
        for (String tempUrl : timeShiftUrls) {
            stringList.add(tempUrl);
        }
        Log.e(TAG, "stringList:" + stringList);
        return stringList;
    }

    public List<String> getTimeShiftUrls() {
        return timeShiftUrls;
    }

    public void setTimeShiftUrls(List<String> timeShiftUrls) {
        this.timeShiftUrls = timeShiftUrls;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Two responses are equal when url and timeShiftUrls print the same text, whatever their time
     * values.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TvUrlResponse) {
            return obj.toString().equals(this.toString());
        }
        return false;
    }

    @Override
    public String toString() {
        return "TvUrlResponse{" +
                "url=" + url +
                ", timeShiftUrls='" + timeShiftUrls + '\'' +
                '}';
    }
}
