/*
 * Checks whether the app's base library is behind the latest version reported by a server, and may
 * show an upgrade dialog. checkBaseVersion is the entry point: only for a Debug build outside the
 * official environment, it moves to a background thread. That thread waits for the network, makes
 * a blocking request and passes the result to onHttpSuccess or onHttpError. onHttpSuccess drops
 * the response if the app's package is blacklisted, builds a text report, compares versions and
 * decides whether the dialog is shown and whether it is forced.
 */
package com.lordara.base.check_base_version;

import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lordara.base.app.BaseApplication;
import com.lordara.base.app.BaseApplicationLike;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.trans_aty.TransparentActivity;
import com.lordara.base.utils.NetInfoUtils;
import com.lordara.base.utils.PackageUtils;
import com.zalnotix.base.http.HttpManager;
import com.zalnotix.base.http.callback.HttpObserver;
import com.zalnotix.base.http.request.BaseHttpRequest;
import com.zalnotix.base.http.request.error.HttpError;
import com.zalnotix.base.http.request.result.SimpleHttpResponse;

/**
 * 描述：基础库版本检测相关接口
 */

public class CheckBaseVersionRequest extends BaseHttpRequest implements HttpObserver {

    public static String TAG = "CheckBaseVersion";


    @Override
    public int reqType() {
        return 0;
    }

    @Override
    public void onHttpSuccess(String url, final Object result) {

        // A null result returns with no log; a result of any other type would throw
        // ClassCastException here.
        final CheckBaseVersionRsp rsp = (CheckBaseVersionRsp) result;
        if (rsp == null) {
            return;
        }

        // 检测应用是否处于App黑名单，如果在App黑名单中了，则不做处理
        if (isInBlackList(rsp.appBlackList)) {
            return;
        }


            // The current version passed here is printed in the report; the same literal is used
            // in the comparisons below, so all three must change together.
            StringBuilder stringBuilder =  buildReport(rsp, 10606L);

        Logger.info(TAG, stringBuilder.toString());

        // Only a strictly greater latest version counts; an equal or lower baseVersion takes the
        // else branch.
        if (10606L < rsp.baseVersion) { // 判断是否要弹出提示框，应用当前基础库版本号和最新基础库版本号进行比较

            boolean isForceUpdate = true; // 默认基础库版本一定要升级
            // The dialog logic sits in finally, so it still runs if appending or logging throws.
            try {
                stringBuilder.append("基础库版本更新结论：\n当前基础库版本 小于 最新基础库版本，请开发人员尽快升级基础库");
                Logger.error(TAG, "基础库版本更新结论：\n当前基础库版本 小于 最新基础库版本，请开发人员尽快升级基础库");
            } finally {
                // 支持后台控制是否弹出提示框
                if (rsp.isShowDialog) {
                    // A null or empty notes array adds nothing to the report.
                    if (rsp.desc != null && rsp.desc.length > 0) {
                        stringBuilder.append("\n\n")
                                .append("======== ").append(rsp.baseVersion).append("版本升级内容").append(" ========")
                                .append("\n")
                                .append(rsp.descriptions());
                    }
                    // 仅当当前版本低于强制版本且最新版本不低于强制版本时强制升级
                    if (10606L >= rsp.forceVersion || rsp.baseVersion < rsp.forceVersion) {
                        // Reached when the current version is already at or above forceVersion, or
                        // the latest is below it. For example, forceVersion 10700 with baseVersion
                        // 10800 skips this and forces, while forceVersion 10600 lands here.
                        isForceUpdate = false;
                    }
                    // Blocks the calling thread six seconds before the dialog is started; in the
                    // checkBaseVersion flow that is the background thread.
                    SystemClock.sleep(6000L);
                    showUpgradeDialog(stringBuilder, isForceUpdate);
                }
            }
        } else {
            Logger.info(TAG, "当前基础库版本号大于等于最新基础库版本号，无需升级最新基础库版本");
        }
    }

    /**
     * Returns a new builder that the caller keeps appending the conclusion and notes to, so the
     * dialog text starts with these lines.
     */
    private StringBuilder buildReport(CheckBaseVersionRsp rsp, long baseVersion) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("应用包名: ").append(BaseApplication.getContext().getPackageName())
                .append("\n")
                .append("应用版本: ").append(PackageUtils.getAppVersion(BaseApplication.getContext()))
                .append("\n")
                .append("应用基础库版本 : ").append(baseVersion)
                .append("\n")
                .append("最新基础库版本 : ").append(rsp.baseVersion)
                .append("\n")
                .append("最低基础库版本（强制）：")
                .append(rsp.forceVersion)
                .append("\n");
        return stringBuilder;
    }

    /**
     * Exact, case-sensitive match of this app's package name against each entry; a null or empty
     * list means not blacklisted, and the first match logs and returns.
     */
    private boolean isInBlackList(String[] appBlackList) {
        if (appBlackList != null
                && appBlackList.length > 0) {
            String appPackageName = BaseApplication.getContext().getPackageName();
            for (String str : appBlackList) {
                if (TextUtils.equals(appPackageName, str)) {
                    Logger.error(TAG, "基础库版本更新结果：当前App处于黑名单中，不执行基础课版本更新逻辑，不会弹出基础库版本更新提示框");
                    return true;
                }
            }
        }
        return false;
    }

    private void showUpgradeDialog(StringBuilder stringBuilder, boolean isForceUpdate) {
        // The whole report text becomes the dialog content; the flag tells the dialog whether it
        // is forced.
        TransparentActivity.startBaseVersionDialog(stringBuilder.toString(), isForceUpdate); // 基础库升级弹框
    }

    @Override
    public void onHttpError(String url, int httpStatusCode, HttpError error) {
        // Every failure, including a non-200 status from the blocking path, is logged only as "no
        // new version".
        Logger.info(TAG, "当前无新基础库版本信息，无需升级基础库");
    }

    /**
     * Returns at once; the request and any dialog happen later on the background thread.
     */
    public void checkBaseVersion() {
        boolean isDebug = BaseApplicationLike.isDebug();
        // The official environment is inferred solely from the HTTP manager's retry count being
        // zero.
        boolean isOfficial = HttpManager.getInstance().getRetryCount() == 0; // 判断是否为正式环境
        Logger.info(TAG, "当前应用为版本：" + (isDebug ? "Debug" : "Release"));
        Logger.info(TAG, "当前应用运行环境：" + (isOfficial ? "正式" : "非正式"));
        if (!isDebug || isOfficial) {
            // 只在debug版本且非正式环境中执行检测基础库版本逻辑
            Logger.info(TAG, "当前应用为Release版本或为正式环境，不执行检测基础库版本更新逻辑");
            return;
        }

        // 发起Http请求
        BaseApplicationLike.runOnCacheThread(new Runnable() {
            @Override
            public void run() {

                // Drops the pooled thread to background priority, since it may block for a long
                // time below.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // 等待网络连接通畅
                while (!NetInfoUtils.isConnected(BaseApplication.getContext())) {
                    SystemClock.sleep(2000);
                }
                syncRequest();
            }

            private void syncRequest() {
                Logger.info(TAG, "当前应用为Debug版本且不是正式环境，发起Http请求，检测基础库版本更新逻辑");
                // executeSyn blocks this thread; its result is fed into the same callbacks used
                // for asynchronous replies, with an empty url.
                SimpleHttpResponse response = executeSyn(CheckBaseVersionRsp.class);
                // Only status 200 counts as success; any other code goes to onHttpError.
                if (response.getStatusCode() == 200) {
                    onHttpSuccess("", response.getResult());
                } else {
                    onHttpError("", response.getStatusCode(), new HttpError(response.getException().toString()));
                }
            }
        });
    }

    @Override
    protected String getDomainName() {
        return "192.168.1.199";
    }

    @Override
    protected String getSecondDomainName() {
        return null;
    }

    @Override
    public String getApi() {
        return "/v2/base/info";
    }

    @Override
    protected boolean isFixed() {
        return true;
    }
}
