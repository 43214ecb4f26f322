/*
 * Holds the state for automatic page-exposure reports: a copy of the common parameters, the page
 * being reported and the previous page. Each call to getExtra rebuilds a shared map from the
 * previous page and optional JSON.
 */
package com.zalnotix.base.reporter.bean;

import android.text.TextUtils;

import com.zalnotix.base.reporter.EventReporter;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 描  述：自动上报页面需要的参数
 */

public class ActionReportPage implements Serializable {

    private String mLastPage;
    private String mReportPage;

    /**
     * The same map instance is returned by every getExtra call, so a later call overwrites what an
     * earlier caller received.
     */
    private final ConcurrentHashMap<String, Object> mExtra = new ConcurrentHashMap<>(2);
    private final ConcurrentHashMap<String, Object> mCommon = new ConcurrentHashMap<>();

    public ActionReportPage(Map<String, Object> common) {
        if (common != null) {
            mCommon.putAll(common);
        }
    }

    public void setReportPage(String page) {
        this.mReportPage = page;
    }

    public void setLastPage(String lastPage) {
        this.mLastPage = lastPage;
    }

    public String getLastPage() {
        return mLastPage;
    }

    public Map<String, Object> getCommon() {
        return mCommon;
    }

    public String getActionName() {
        // Example: report page "Home" gives action name "曝光-Home", and a page that was never set
        // gives "曝光-null".
        return "曝光-" + mReportPage;
    }

    /**
     * The last page must be set before this call, because a null value cannot be put into the
     * ConcurrentHashMap. JSON entries are added after the "上级页面" entry and can replace it.
     */
    public Map<String, Object> getExtra(String value) {
        mExtra.clear();
        mExtra.put("上级页面", mLastPage);
        setExtData(value);
        return mExtra;
    }

    private void setExtData(String value) {
        Map<String, Object> extraData = null;
        if (!TextUtils.isEmpty(value)) {
            try {
                // Invalid JSON is only logged, leaving just the previous-page entry in the result.
                extraData = EventReporter.GSON.fromJson(value, Map.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (extraData != null && !extraData.isEmpty()) {
            mExtra.putAll(extraData);
        }
    }
}
