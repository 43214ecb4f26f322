/*
 * Implements the reporter by keeping configuration state and handing work to a single background
 * thread. init stores the application context, copies the config fields and starts MobclickAgent
 * when the manifest holds an app key. reportEvent, reportAppStart and page resumes then queue
 * runnables that run in submission order. Each UdpReportTask gets a snapshot of the server
 * address, domain, filter flag and report-control response. The app-start report is skipped until
 * both a positive event id and a control response exist.
 */
package com.zalnotix.base.reporter.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.AppUtils;
import com.lordara.base.utils.MetaDataUtils;
import com.umeng.analytics.MobclickAgent;
import com.zalnotix.base.reporter.UDPEvent;
import com.zalnotix.base.reporter.api.ReporterApi;
import com.zalnotix.base.reporter.app_start_event.AppStartEvent;
import com.zalnotix.base.reporter.bean.ActionReportPage;
import com.zalnotix.base.reporter.bean.DefaultCommonData;
import com.zalnotix.base.reporter.bean.Event;
import com.zalnotix.base.reporter.bean.EventReporterConfig;
import com.zalnotix.base.reporter.bean.ReportControlRsp;
import com.zalnotix.base.reporter.page.PageExposureReporter;
import com.zalnotix.base.reporter.util.MapConverter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ReporterImpl implements ReporterApi {
    /**
     * Static, so every instance shares it; getCommonData passes the value last set by applyConfig.
     */
    private static String hotPatchVersion;

    private String pageName;
    private Context context;
    private String host;
    private int port;
    private String domainName;
    private ActionReportPage actionReportPage;
    /**
     * Volatile because setReportControl writes it on the caller's thread while the app-start
     * runnable reads it on the executor thread; null keeps reportAppStart from sending.
     */
    private volatile ReportControlRsp reportControl = null;
    /**
     * Stays -1 until a config supplies one, which keeps reportAppStart idle.
     */
    private short eventId = -1;
    private boolean entryAllReporter;

    // 逻辑方法及缓存数据相关
    private DefaultCommonData commonData;
    private boolean umengEnabled;
    private boolean hostFilterEnabled;
    private boolean isPhone;
    private AppStartEvent appStartEvent;// 应用启动事件
    private PageExposureReporter pageTracker;

    /**
     * One worker runs events, page reports and the app-start report one at a time, in queue order.
     */
    private final Executor executor = createExecutor();


    @Override
    public void init(@NonNull Context context, EventReporterConfig config) {
        this.context = context.getApplicationContext();
        // With a null config, eventId stays -1 and umengEnabled stays false, so neither the
        // app-start report nor any MobclickAgent call happens.
        if (config != null) {
            applyConfig(config);
            initUmeng(config.sessionMillis);
        }
    }

    @Override
    public void killProcess() {
        try {
            MobclickAgent.onKillProcess(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The context must be an Activity because it is cast for the page report; the tracker is
     * created once and its flags are refreshed on every resume.
     */
    @Override
    public void onResume(Context context, final boolean reportOnChange) {
        notifyPageState(context, true);
        if (pageTracker == null) pageTracker = new PageExposureReporter();
        pageTracker.reportOnChange = reportOnChange;
        pageTracker.reportPage = actionReportPage;
        executor.execute(pageTracker.task.reportActivity((Activity) context));
    }

    @Override
    public void onPause(Context context) {
        notifyPageState(context, false);
    }

    private void notifyPageState(final Context context, final boolean resumed) {
        // Nothing is posted without an app key; the agent calls go to AppUtils.networkExecutor,
        // not the reporting thread.
        if (umengEnabled) {
            AppUtils.networkExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    if (resumed) {
                        MobclickAgent.onResume(context);
                    } else {
                        MobclickAgent.onPause(context);
                    }
                }
            });
        }
    }

    @Override
    public void setServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public HashMap<String, Object> getCommonData() {
        // Built once and cached; a call before init caches data made with a null context and a
        // null hot-patch version.
        commonData = commonData != null ? commonData : new DefaultCommonData(getContext(), hotPatchVersion);
        return commonData.data;
    }

    @Override
    public void reportEvent(Event event) {
        // The event must be a UDPEvent; host, port, domain, filter flag and control are captured
        // now, so later setters leave already queued tasks unchanged.
        executor.execute(new UdpReportTask(getContext(), (UDPEvent) event, umengEnabled, host, port, domainName, hostFilterEnabled, reportControl));
    }

    @Override
    public void setCommonData(Map<String, Object> commentData) {
        // Without a report page the data is dropped; otherwise the page's common map is replaced,
        // not merged.
        if (actionReportPage != null) {
            actionReportPage.getCommon().clear();
            actionReportPage.getCommon().putAll(MapConverter.convert(commentData));
        }
    }

    @Override
    public boolean isPageTracking() {
        return pageTracker != null && pageTracker.isLastPageDefaulted();
    }

    @Override
    public void clearLastPage() {
        actionReportPage.setLastPage("");
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public boolean isEntryAllReporter() {
        return entryAllReporter;
    }

    private static Executor createExecutor() {
        // One thread and an unbounded queue; allowCoreThreadTimeOut lets the thread exit after 60
        // idle seconds, and the next task recreates it.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                1,
                1,
                60L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        Thread mThread = new Thread(r, "XMThreadPool-EventReporter");
                        mThread.setPriority(Thread.MIN_PRIORITY);
                        mThread.setDaemon(true);
                        return mThread;
                    }
                });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    @Override
    public void setReportControl(ReportControlRsp rsp) {
        // A null response becomes a default instance so the app-start report is no longer held
        // back.
        reportControl = rsp == null ? new ReportControlRsp() : rsp;
        reportAppStart();
    }

    @Override
    public void reportAppStart() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (eventId <= 0 || reportControl == null) return;
                appStartEvent = (appStartEvent != null ? appStartEvent : (appStartEvent = new AppStartEvent()));
                Logger.debug("应用启动", "mCanReport = " + appStartEvent.mCanReport + " mEventId = " + eventId + " mReportControlRsp = " + reportControl);
                // mCanReport acts as a sent flag and is set before reporting, so repeated calls
                // send once until setCanReport(false) clears it.
                if (!appStartEvent.mCanReport) {
                    appStartEvent.mCanReport = true;
                    appStartEvent.report(reportControl);
                }
            }
        });
    }

    @Override
    public void setCanReport(boolean canReport) {
        // Has no effect until the first app-start runnable has created the event.
        if (appStartEvent != null) appStartEvent.mCanReport = canReport;
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public boolean isPhonePlatform() {
        return isPhone;
    }


    @Override
    public short getEventId() {
        return eventId;
    }

    // ====================================private method=================================

    private void applyConfig(EventReporterConfig config) {
        hotPatchVersion = config.hotPatchVersion;
        actionReportPage = config.actionReportPage;
        isPhone = !config.isTvPlatform;
        domainName = config.domainName;
        hostFilterEnabled = config.isEnableHostFilter;
        entryAllReporter = config.isEntryAllReporter;
        eventId = config.eventId;
    }

    private void initUmeng(long sessionMillis) {
        String umengKey = MetaDataUtils.getMetaDataString(context, "UMENG_APPKEY", "");
        umengEnabled = !TextUtils.isEmpty(umengKey);

        if (umengEnabled) {
            String umengChannel = MetaDataUtils.getMetaDataString(context, "LINKIN_CHANNEL", Build.MODEL);
            // The device model is used both when the channel meta-data is absent and when it is
            // empty.
            umengChannel = TextUtils.isEmpty(umengChannel) ? Build.MODEL : umengChannel;
            MobclickAgent.EScenarioType platformTag = isPhone ? MobclickAgent.EScenarioType.E_UM_NORMAL : MobclickAgent.EScenarioType.E_UM_ANALYTICS_OEM;
            startUmeng(umengKey, umengChannel, platformTag);

            // Non-positive lengths fall back to 30000 ms; for example, 0 becomes 30000.
            sessionMillis = sessionMillis <= 0 ? 30000 : sessionMillis;
            MobclickAgent.setSessionContinueMillis(sessionMillis);
        } else {
            // With no key this only sets umengEnabled to false; the agent is not started.
            startUmeng(null, null, MobclickAgent.EScenarioType.E_UM_ANALYTICS_OEM);
        }
    }

    private void startUmeng(String umengKey, String umengChannel, MobclickAgent.EScenarioType platformTag) {
        umengEnabled = !TextUtils.isEmpty(umengKey);
        if (umengEnabled) {
            MobclickAgent.setDebugMode(AppUtils.isNotSpecialBuild(context));
            MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(context, umengKey, umengChannel, platformTag);
            MobclickAgent.startWithConfigure(config);
        }
    }
}
