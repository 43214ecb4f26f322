/*
 * Declares the contract of an event reporter. It is initialised with a context and config,
 * receives page resume and pause callbacks, and queues events. It holds the log server address,
 * shared common data and the current page name, and gates the app-start report on a report-control
 * response.
 */
package com.zalnotix.base.reporter.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalnotix.base.reporter.bean.Event;
import com.zalnotix.base.reporter.bean.EventReporterConfig;
import com.zalnotix.base.reporter.bean.ReportControlRsp;

import java.util.HashMap;
import java.util.Map;

public interface ReporterApi {
    // 页面事件相关
    void init(@NonNull Context context, EventReporterConfig config);

    void killProcess();

    void onPause(Context context);

    void onResume(Context context, boolean reportOnChange);

    void reportEvent(Event event);

    /**
     * A non-empty host and positive port set here take precedence over the address each event
     * carries.
     */
    void setServer(String host, int port);// 设置日志服务器的IP和端口号

    void setCommonData(Map<String, Object> commentData);

    HashMap<String, Object> getCommonData();

    // 上报与否
    void setReportControl(ReportControlRsp rsp);

    void reportAppStart();

    void setCanReport(boolean canReport);

    String getPageName();

    void setPageName(String pageName);

    Context getContext();

    boolean isEntryAllReporter();

    boolean isPageTracking();

    boolean isPhonePlatform();

    void clearLastPage();

    short getEventId();
}
