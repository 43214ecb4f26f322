/*
 * Supplies the per-app hooks that BaseApplicationLike reads during startup: update and reporter
 * endpoints, feature switches, and the restart dialog shown after a forced hot patch. Subclasses
 * must implement createReportPage, createRequestBuilder and isUpdateEnabled, while every other
 * hook returns a default such as true, false, null, -1 or an empty array. The dialog lives in one
 * field, so showing it again first dismisses the earlier one, and its single button ends the
 * process through BaseApplicationLike.killCurrProcess with restart requested. initReporter and
 * initHttpLogger are package-private and are run by BaseApplicationLike on its background
 * executors.
 */
package com.lordara.base.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;

import com.lordara.base.check_base_version.CheckBaseVersionRequest;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.pit.activity.base.PitActivityConfig;
import com.lordara.base.pit.service.base.PitServiceConfig;
import com.lordara.base.utils.MetaDataUtils;
import com.lordara.base.utils.RomUtils;
import com.lordara.base.version.UpdateRequest;
import com.zalnotix.base.download.DownloadManager;
import com.zalnotix.base.http.HttpManager;
import com.zalnotix.base.http.request.presenter.RequestBuilder;
import com.zalnotix.base.push.bean.PushMsgHandler;
import com.zalnotix.base.reporter.ReportControlHelper;
import com.zalnotix.base.reporter.ReportControlReq;
import com.zalnotix.base.reporter.bean.ActionReportPage;
import com.zalnotix.base.reporter.bean.ReportControlRsp;

public abstract class ApplicationHelper {

    /**
     * Created only in initReporter; until then sendReportControl drops its input.
     */
    private ReportControlHelper reportControlHelper;

    /**
     * The restart dialog currently tracked; replaced by displayDialog and set to null when no
     * activity can host it.
     */
    private Dialog dialog;

    /**
     * context
     *
     * @return
     */
    public Context getContext() {
        return BaseApplication.getAppContext();
    }

    /**
     * 创建update模块builder
     */
    public UpdateRequest.DomainConfig createUpdateBuilder() {
        // The domain pair depends on RomUtils.isLiveTvOs(): on that ROM a fixed domain with second
        // name "hwapk" is used, otherwise HttpManager's base URL with "up"; the API path is fixed
        // and https is off in both cases.
        return new UpdateRequest.DomainConfig()
                .setApi("v2/update/app")
                .setDomainName(RomUtils.isLiveTvOs() ? "atvapi.com" : HttpManager.getInstance().getBaseUrl())
                .setSecondDomainName(RomUtils.isLiveTvOs() ? "hwapk" : "up")
                .setHttps(false);
    }

    /**
     * 上报服务器的host和端口，空数组表示不设置
     */
    public String[] getReporterHosts() {
        return new String[0];
    }

    /**
     * 用于客制化设置
     *
     * @return 长度为3的int数组
     */
    protected int[] getIntConfig() {
        // Handed to HttpManager.setErrorCodes in initGen; the default is three zeros.
        return new int[3];
    }

    /**
     * The dialog cannot be cancelled, so its one button is the only way out, and that button
     * always ends the process.
     */
    protected Dialog createForceDialog(@Nullable final Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle("温馨提示")
                .setMessage("应用升级完毕，重启应用后生效")
                .setPositiveButton("立即重启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismiss is skipped for a missing or finishing activity, but the process
                        // is killed either way.
                        if (activity != null && !activity.isFinishing()) {
                            dialog.dismiss();
                        }
                        // Finishes tracked activities, schedules a relaunch about one second out,
                        // then kills this process.
                        BaseApplicationLike.killCurrProcess(true);
                    }
                })
                .setCancelable(false)
                .create();
    }


    /**
     * 显示强制更新的dialog
     */
    final void showForceDialog(@Nullable Activity activity) {
        // Prefers the given activity; otherwise, while the app is in the foreground, falls back to
        // the last resumed activity held weakly by BaseApplicationLike.currAty; with neither, the
        // tracked dialog is dropped and only a warning is logged.
        if (activity != null && !activity.isFinishing()) {
            displayDialog(activity);
        } else if (BaseApplicationLike.isForeground()) {
            displayDialog(BaseApplicationLike.getInstance().currAty.get());
        } else {
            dialog = null;
            Logger.warn("HotPatchManager_Tinker", "It's force hotpatch, then it can not show force hotpatch dialog，because of " +
                    "activity == null || activity.isFinishing() ! Activity = " + activity);
        }
    }

    /**
     * Rechecks the activity because the weak-reference fallback can yield null or an activity that
     * has started finishing.
     */
    private void displayDialog(@Nullable Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            // The old dialog is dismissed and released first so at most one restart dialog is
            // tracked at a time.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
            dialog = createForceDialog(activity);
            // Checked again because the activity may begin finishing while the dialog is being
            // built.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * 初始化上报模块
     */
    void initReporter() {
        // 功能开关初始化
        reportControlHelper = new ReportControlHelper();
        // The helper is initialised with the app context before any control data is sent to it.
        reportControlHelper.init(getContext());
        // 请求该地址
        if (isReportEnabled()) {
            // When reporting is enabled the remote switches are fetched; otherwise an empty
            // ReportControlRsp restores the default settings.
            requestReportControl();
        } else {
            // 恢复默认设置
            sendReportControl(new ReportControlRsp());
        }

        //请求baseversion checkVersion
        CheckBaseVersionRequest checkBaseVersionRequest = new CheckBaseVersionRequest();
        // The base version check runs whether or not reporting is enabled.
        checkBaseVersionRequest.checkBaseVersion();
    }

    /**
     * 手动发送ReportControl数据对象
     */
    public void sendReportControl(ReportControlRsp reportControlRsp) {
        if (reportControlHelper != null) {
            reportControlHelper.sendReportControlData(reportControlRsp);
        }
    }

    /**
     * 请求ReportControl接口
     */
    private void requestReportControl() {
        ReportControlReq request = new ReportControlReq();
        request.request();
    }

    /**
     * 监控平台启动头
     *
     * @return
     */
    public int getStartEventId() {
        // Read from manifest meta-data with 0 as default; for 0 or less, a NullPointerException is
        // posted to the main thread instead of being thrown here, so the caller still receives the
        // value, and initGen later narrows it to a short.
        int startEventId = MetaDataUtils.getMetaData(getContext(), "APP_START_EVENT_ID", 0);
        if (0 >= startEventId) {
            BaseApplicationLike.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    throw new NullPointerException("The APP_START_EVENT_ID must not be null , you must set APP_START_EVENT_ID in AndroidManifest! ");
                }
            });
        }
        return startEventId;
    }

    public ActionReportPage getReportPage() {
        // A null page gets the same treatment: an exception is posted to the main thread and null
        // is returned to the caller.
        ActionReportPage actionReportPage = createReportPage();
        if (actionReportPage == null) {
            BaseApplicationLike.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    throw new NullPointerException("The actionReportPage can't be null. You have to implement " +
                            "initReportPage in BaseApplication. ");
                }
            });
        }
        return actionReportPage;
    }

    /**
     * 初始化HttpLogger
     */
    void initHttpLogger() {
        // One preference flag drives both the download manager's initialized switch and
        // HttpManager's cache switch.
        boolean debug = BaseApplicationLike.getSpBase().getBoolean("SP_HTTP_LOGGER");
        DownloadManager.setInitialized(debug);//download的log跟http是同一个开关
        HttpManager.getInstance().setCacheEnabled(debug);
    }

    public void onAttachContext(Context base) {
    }

    /**
     * Supplies the page object that getReportPage passes into the event reporter configuration in
     * initGen.
     */
    public abstract ActionReportPage createReportPage();

    /**
     * Called once in BaseApplicationLike.init; its hosts feed HTTP, reporter and push setup.
     */
    protected abstract RequestBuilder createRequestBuilder();

    /**
     * Gates VersionManager initialisation, which runs only in the main process.
     */
    public abstract boolean isUpdateEnabled();

    /**
     * Receives the new host status code from BaseApplicationLike.changeHostStatus before the
     * process restarts.
     */
    public void onHotpatchCode(int code) {
    }

    public boolean isReportEnabled() {
        return true;
    }

    public boolean isCheckEnabled() {
        return true;
    }

    /**
     * When true, download directories are cleared on the IO thread at startup.
     */
    protected boolean shouldInitNative() {
        return true;
    }

    /**
     * Activities that are instances of any listed class (subclasses included) are not
     * page-reported; null or empty disables the check.
     */
    protected Class[] getReportPageBlacklist() {
        return null;
    }

    /**
     * A null handler makes initPushService skip push setup entirely.
     */
    public PushMsgHandler getPushHandler() {
        return null;
    }

    /**
     * Passed to RomUtils.setForcedMode during startup.
     */
    protected int getDefaultStartEventId() {
        return -1;
    }

    public boolean isHttpDebug() {
        return false;
    }

    /**
     * When true, the stored IMEI is passed to the event reporter and AppUtils.enabled is set to
     * false.
     */
    public boolean isImeiPermitted() {
        return false;
    }

    public PitActivityConfig[] getPitActivities() {
        return null;
    }

    public PitActivityConfig[] getPitBaseActivities() {
        return null;
    }

    public PitActivityConfig[] getPitExtraActivities() {
        return null;
    }

    public PitServiceConfig[] getPitServices() {
        return null;
    }

}
