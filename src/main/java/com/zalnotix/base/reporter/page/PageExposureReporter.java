/*
 * Reports page exposures when the visible activity changes. ActivityTask keeps a weak reference to
 * an activity and, when run, splits the activity's title on "*" into a page name and an optional
 * JSON extra. The page name is compared with the last page stored in reportPage, which falls back
 * to "其他App" when none is stored yet. If reportOnChange is set, a "曝光-<page>" UDP event is sent
 * with the previous page in its extra, and the new page is then stored as the last page. Nothing
 * happens while reportPage is null or the reporter's event id is not positive.
 */
package com.zalnotix.base.reporter.page;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalnotix.base.reporter.EventReporter;
import com.zalnotix.base.reporter.UDPEvent;
import com.zalnotix.base.reporter.bean.ActionReportPage;

import java.lang.ref.WeakReference;

/**
 * 页面曝光上报
 */

public class PageExposureReporter {

    /**
     * A single task instance is reused; each bind replaces the activity it will report.
     */
    public final ActivityTask task = new ActivityTask();
    /**
     * Reset at the start of each report and set only when that run had to fall back to the default
     * previous page.
     */
    private boolean lastPageDefaulted;
    public ActionReportPage reportPage;
    public volatile boolean reportOnChange;

    public boolean isLastPageDefaulted() {
        return lastPageDefaulted;
    }

    private void reportActivity(@NonNull Activity activity) {
        if (reportPage == null) return;
        if (EventReporter.getInstance().getEventId() <= 0) return;

        // Cleared only after both early checks pass, so a skipped run leaves the previous run's
        // value.
        lastPageDefaulted = false;
        String[] resources = splitActivityTitle(activity);
        // A title made only of separators, such as "*", splits into an empty array and is ignored.
        if (resources == null || resources.length == 0) return;

        String pageName = getPageName(resources);
        String pageExt = getPageExtra(resources);
        String lastPage = resolveLastPage();
        updatePage(pageName, pageExt, lastPage);
    }

    @Nullable
    private String[] splitActivityTitle(@NonNull Activity activity) {
        String resource = activity.getTitle().toString().trim();
        String[] resources = null;
        try {
            // Example: title "Home*{"k":"v"}" gives ["Home", "{"k":"v"}"]; any further "*"
            // segments are ignored by the getters.
            resources = resource.split("\\*");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resources;
    }

    /**
     * 页面名称必须和上一页不同
     * 如果当期和上一页相同，则直接返回，不上报反当期页面
     */
    private void updatePage(String pageName, String pageExt, String lastPage) {
        // Example: on the first run no last page is stored, so "其他App" is used; "Home" differs and
        // is handled, after which the last page becomes "Home". A second run on "Home" then
        // returns here with no report.
        if (TextUtils.equals(pageName, lastPage))
            return;

        // The order matters: the report page must be set before the event reads the action name,
        // and the last page is replaced only afterwards so the extra still carries the previous
        // page.
        reportPage.setReportPage(pageName);
        if (reportOnChange) {
            reportPageEvent(pageExt);
        }
        // The last page advances even when reportOnChange is off, so turning reporting on later
        // compares against the real previous page.
        reportPage.setLastPage(pageName);
    }

    /**
     * Sends the shared common map and the shared extra map rebuilt by getExtra, with no default
     * common data.
     */
    private void reportPageEvent(String pageExt) {
        new UDPEvent(EventReporter.getInstance().getEventId())
                .addActionName(reportPage.getActionName())
                .addCommonData(reportPage.getCommon())
                .addExtObj(reportPage.getExtra(pageExt))
                .setReporterVersion(3)
                .setLogTag("页面曝光事件")
                .report();
    }

    private String getPageExtra(String[] resources) {
        return resources.length >= 2 ? resources[1] : "";
    }

    /**
     * 第一页的上一页可能为空，防止后面跳转页面时上一页报空
     */
    @NonNull
    private String resolveLastPage() {
        String lastPage = reportPage.getLastPage();
        if (TextUtils.isEmpty(lastPage)) {
            lastPage = "其他App";
            reportPage.setLastPage(lastPage);
            lastPageDefaulted = true;
        }
        return lastPage;
    }

    @NonNull
    private String getPageName(String[] resources) {
        // An empty first segment, such as an empty title, throws here and stops the run.
        if (TextUtils.isEmpty(resources[0])) {
            throw new NullPointerException("The name of activity can't be null or no content." +
                    "You have to implement getActivityName in BaseActivity.");
        }
        return resources[0];
    }

    public class ActivityTask implements Runnable {
        private WeakReference<Activity> activityRef;

        ActivityTask() {
        }

        /**
         * Returns the task so it can be bound and handed to a runner in one expression.
         */
        public ActivityTask bind(Activity activity) {
            activityRef = new WeakReference<>(activity);
            return this;
        }

        @Override
        public void run() {
            // If the activity has been garbage-collected, nothing is reported.
            if (activityRef.get() == null) return;
            reportActivity(activityRef.get());
        }
    }
}
