/*
 * Process-wide facade for event reporting: a lazily created singleton that forwards each call to a
 * ReporterImpl held as ReporterApi. The facade keeps no reporting state of its own, so any
 * required order of calls, threading or state lives in that implementation. It also exposes a
 * shared Gson, which ReportControlReq uses to write and read its cached response.
 */
package com.zalnotix.base.reporter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.lordara.base.utils.AudioIdTable;
import com.zalnotix.base.reporter.api.ReporterApi;
import com.zalnotix.base.reporter.impl.ReporterImpl;
import com.zalnotix.base.reporter.bean.Event;
import com.zalnotix.base.reporter.bean.EventReporterConfig;
import com.zalnotix.base.reporter.bean.ReportControlRsp;

import java.util.HashMap;
import java.util.Map;

public class EventReporter {

    public static final String TAG = "EventReporter";
    public static final Gson GSON = AudioIdTable.getGson();
    private ReporterApi mPresenter;

    public static EventReporter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The constructor is private, so instances come only from SingletonHolder. The implementation
     * is fixed here rather than passed in.
     */
    private EventReporter() {
        mPresenter = new ReporterImpl();
    }

    public void init(@NonNull Context context, EventReporterConfig config) {
        mPresenter.init(context, config);
    }

    public void onKillProcess() {
        mPresenter.killProcess();
    }

    /**
     * @param context   Context
     * @param enableLog 是否需要在onResume中记录页面
     */
    public void onResume(Context context, boolean enableLog) {
        mPresenter.onResume(context, enableLog);
    }

    public final HashMap<String, Object> getCommonData() {
        return mPresenter.getCommonData();
    }


    /**
     * @param host   服务端地址
     * @param prefix 服务端前缀
     */
    public void setAllReporterHost(String host, int prefix) {
        mPresenter.setServer(host, prefix);
    }

    /**
     * @param context 在OnPause中调用
     */
    public void onPause(Context context) {
        mPresenter.onPause(context);
    }

    /**
     * 上报埋点的接口
     */
    public void report(Event event) {
        mPresenter.reportEvent(event);
    }

    /**
     * 提供给业务动态更新commonData的Map
     */
    public synchronized void setReporterPageCommon(Map<String, Object> commonData) {
        mPresenter.setCommonData(commonData);
    }

    public boolean isOtherApp() {
        return mPresenter.isPageTracking();
    }


    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialisation
     * makes that creation happen once, even across threads.
     */
    private static class SingletonHolder {
        private static final EventReporter INSTANCE = new EventReporter();
    }

    public final void clear(){
        mPresenter.clearLastPage();
    }

    public Context getContext(){
        return mPresenter.getContext();
    }

    public boolean isEntryAllReporter() {
        return mPresenter.isEntryAllReporter();
    }

    public void updateReportControl(ReportControlRsp reportControlRsp) {
        mPresenter.setReportControl(reportControlRsp);
    }

    public void reportAppStartEvent() {
        mPresenter.reportAppStart();
    }

    public void setAppStartEventReport(boolean bool) {
        mPresenter.setCanReport(bool);
    }

    public String getImei() {
        // Several wrappers call implementation methods under other names: this one returns
        // getPageName, and isOtherApp returns isPageTracking. Go by the method that is actually
        // called.
        return mPresenter.getPageName();
    }

    public void setImei(String imei) {
        mPresenter.setPageName(imei);
    }

    public boolean isMobilePlatform() {
        return mPresenter.isPhonePlatform();
    }

    public short getEventId(){
        return mPresenter.getEventId();
    }
}
