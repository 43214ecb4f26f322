/*
 * Handles the end of a background apk download by choosing what to do from the AppVInfo version
 * thresholds. It can install at once for an urgent update, show a force-update dialog, or show a
 * pre-download dialog. Progress and failure callbacks are only logged. Dialogs are posted to the
 * UI thread only while the weakly held activity is alive and not finishing. info must be set,
 * through the constructor or setInfo, before onFileReady, because handleDownloadedFile reads its
 * fields.
 */
package com.lordara.base.version.listener;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.MainThread;

import com.lordara.base.app.BaseApplication;
import com.lordara.base.app.BaseApplicationLike;
import com.lordara.base.cleaner.FileCleaner;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.trans_aty.TransparentActivity;
import com.lordara.base.utils.PackageUtils;
import com.lordara.base.version.listener2.VCallback;
import com.lordara.base.version.bean.AppVInfo;
import com.lordara.base.version.widget.VersionDialog;
import com.lordara.base.version.widget.mobile.MobileVersionDialog;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 下载进度回调接口
 */
public class PreDownloadListener implements VCallback {

    protected String tag = "VManager_PreVListener";

    /**
     * Weak so a long download does not keep a closed activity in memory.
     */
    protected WeakReference<Activity> activityRef;

    protected AppVInfo info;
    /**
     * The application context is taken at construction and used for the package name and the
     * version code lookup.
     */
    protected Context appContext;

    public PreDownloadListener(Activity activity, AppVInfo info) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.info = info;
        this.appContext = BaseApplication.getAppContext();
    }

    public void setInfo(AppVInfo info) {
        this.info = info;
    }

    @Override
    public void onPrepare() {
        Logger.debug(tag, "start to download " + describeTarget());
    }

    @Override
    public void onProgress(int percent) {
        Logger.debug(tag, describeTarget() + " download progress = " + percent);
    }

    @Override
    public void onFail() {
        Logger.debug(tag, "stop listening to download " + describeTarget());
    }

    @Override
    public void onFailWithMessage(String reason) {
        Logger.debug(tag, "fail to download " + describeTarget() + " reason is " + reason);
    }

    protected String describeTarget() {
        return appContext.getPackageName() + "'s update-apk";
    }

    @Override
    /**下载成功时的回调方法*/
    public void onFileReady(String file) {
        handleDownloadedFile(file);
    }

    /**
     * 处理下载成功后对应的业务逻辑
     *
     * @param file downloaded file
     */
    private void handleDownloadedFile(String file) {
        Logger.debug(tag, "succeed listening to download " + describeTarget() + " , the files is " + file);

        int currentVersionCode = PackageUtils.getCurrentVersionCode(appContext);
        // The urgent branch is taken only when this flag is false, that is when the helper's
        // isMobile returns false.
        boolean inBg = BaseApplication.getApplicationHelper().isMobile();
        String updateType = "升级服务接口返回的配置参数有误，无匹配的下载升级文件成功后的操作";
        // Branches are checked in order: urgent, then force, then pre-download. With current code
        // 10 and minForceUpdateVersion 12, the force dialog is shown. With current 15, minForce 12
        // and minUpdateVersion 20, the pre-download dialog is shown. With current 25, nothing is
        // shown and the default message is logged.
        if (info.urgentVersion && !inBg) {
            updateType = "紧急升级";

            handleUrgentUpdate(file);
        } else if (currentVersionCode <= info.minForceUpdateVersion) {
            updateType = "强制升级";

            showForceDialog(file);
        } else if (currentVersionCode <= info.minUpdateVersion) {
            updateType = "预下载升级";

            showPreDownloadDialog(file);
        }
        Logger.debug(tag, "update type is " + updateType);
    }

    protected void showPreDownloadDialog(String file) {
        // The boolean is passed through to showDialog as its forcibly argument: true for this
        // pre-download path, false for the force path below.
        scheduleDialog(file, activityRef.get(), true);
    }

    protected void showForceDialog(String file) {
        scheduleDialog(file, activityRef.get(), false);
    }

    protected void handleUrgentUpdate(String file) {
        Logger.info(tag, "handleUrgentUpdate , install apk , path = " + file);
        // The file is handed to FileCleaner.delete. Then, on the IO thread, the version code is
        // read again, and TransparentActivity.finishIfIdle is asked to close the activity when the
        // version is above minForceUpdateVersion.
        FileCleaner.delete(file);

        BaseApplicationLike.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                int currentVersionCode = PackageUtils.getCurrentVersionCode(BaseApplication.getAppContext());
                if (currentVersionCode > info.minForceUpdateVersion) {
                    TransparentActivity.finishIfIdle(activityRef.get());
                }
            }
        });
    }

    /**
     * @param activity 用于显示升级对话框的activity
     */
    protected void scheduleDialog(final String file, Activity activity, final boolean preDownload) {
        // The activity is checked here, before posting, and not again inside the posted Runnable.
        if (activity != null && !activity.isFinishing()) {
            BaseApplicationLike.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new File is built from the path on the UI thread, and the listener's
                    // current info is used at that moment.
                    showDialog(activity, info, preDownload, new File(file));
                }
            });
        } else {
            Logger.error(tag, "succeed listening to download update-apk , the files is " + file + " , but the activity is null or finish, so will not show update dialog...");
        }
    }

    /**
     * @param activity 用于显示升级对话框的activity
     * @param info     AppVInfo对象，描述App升级信息
     */
    @MainThread
    public void showDialog(Activity activity, AppVInfo info, boolean forcibly, File file) {
        // Chooses the mobile or regular dialog by the same helper flag used elsewhere in these
        // listeners.
        if (BaseApplication.getApplicationHelper().isMobile()) {
            MobileVersionDialog.create(activity, info, forcibly, file).show();
        } else {
            VersionDialog.create(activity, info, forcibly, file).show();
        }
    }
}
