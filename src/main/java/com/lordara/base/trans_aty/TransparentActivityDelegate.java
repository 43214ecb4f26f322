/*
 * Turns the Intent that launched or re-delivered the transparent activity into a dialog call on
 * it. onCreate and onNewIntent both end in handleDialogIntent, which reads
 * INTENT_EXTRA_DIALOG_TYPE. By that value it shows the version notice, shows the update dialog for
 * a downloaded file, or takes the urgent-update path, which may show a dialog and also starts an
 * install attempt on a background thread.
 */
package com.lordara.base.trans_aty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lordara.base.app.BaseApplication;
import com.lordara.base.app.BaseApplicationLike;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.PackageUtils;
import com.lordara.base.version.VersionManager;
import com.lordara.base.version.bean.AppVInfo;
import com.lordara.base.version.listener.NullableActivityPreDownloadListener;

import java.io.File;

/**
 * 辅助类
 */
public class TransparentActivityDelegate {
    TransparentActivity activity;

    public TransparentActivityDelegate(TransparentActivity context) {
        this.activity = context;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        handleDialogIntent();
    }

    public void onNewIntent(Intent intent) {
        // handleDialogIntent reads activity.getIntent(), so the new intent must be stored first;
        // otherwise the first launch's extras would be handled again.
        activity.setIntent(intent);
        handleDialogIntent();
    }

    private void handleDialogIntent() {
        Intent intent = activity.getIntent();
        // A missing type yields -1, which falls to default: nothing is shown and the activity
        // stays open.
        int dialogType = intent.getIntExtra("INTENT_EXTRA_DIALOG_TYPE", -1);
        Activity context = activity;
        switch (dialogType) {
            case 0: //基础库更新提醒
                String msg = intent.getStringExtra("INTENT_EXTRA_DIALOG_MSG");
                boolean isForce = intent.getBooleanExtra("INTENT_EXTRA_DIALOG_IS_FORCE", false);
                activity.showBaseVersionDialog(context, msg, isForce);
                break;
            case 2: //App更新提醒
                AppVInfo appVersionInfo = getUpdateAppInfo(intent);
                // The force flag passed here is whether the installed version code is greater than
                // minForceUpdateVersion. The file path extra must be present, since new File
                // throws NullPointerException for a null path.
                activity.showUpdateDialogWithFile(context, appVersionInfo,
                        PackageUtils.getCurrentVersionCode(activity.getApplicationContext()) > appVersionInfo.minForceUpdateVersion,
                        new File(intent.getStringExtra("INTENT_EXTRA_UDPATE_APP_FILE_PATH")));
                break;
            case 1: //紧急升级
                AppVInfo urgentUpdateInfo = getUpdateAppInfo(intent);
                showUrgentUpdate(context, urgentUpdateInfo);
                // Runs even when showUrgentUpdate has just finished the activity, so the install
                // attempt does not depend on a dialog being shown.
                startUpdateCheck(context, urgentUpdateInfo);
                break;
            default:
                break;
        }
    }

    private AppVInfo getUpdateAppInfo(Intent intent) {
        return intent.getParcelableExtra("INTENT_EXTRA_UDPATE_APP_INFO");
    }

    private void startUpdateCheck(final Activity activity, @NonNull final AppVInfo appVInfo) {
        // The work goes to the shared single thread, which keeps installUpdate off the main thread
        // and ordered with other tasks queued there.
        BaseApplicationLike.runOnSingleThread(new Runnable() {
            @Override
            public void run() {
                NullableActivityPreDownloadListener preDownloadInfoSave = new NullableActivityPreDownloadListener(activity);
                preDownloadInfoSave.setAppInfo(appVInfo);
                VersionManager.getInstance().installUpdate(preDownloadInfoSave, appVInfo);
            }
        });
    }

    private void showUrgentUpdate(final Activity activity, @NonNull final AppVInfo appInfo) {
        boolean mobileMode = BaseApplication.getApplicationHelper().isMobileMode();
        // Non-urgent info, or mobile mode, closes the activity at once without a dialog.
        if (!appInfo.urgentVersion || mobileMode) {
            this.activity.finish();
            return;
        }

        // Example: installed code 100 and minForceUpdateVersion 120 give isForce true, and
        // showUpdateDialog is then called with false.
        boolean isForce = PackageUtils.getCurrentVersionCode(activity) <= appInfo.minForceUpdateVersion;
        Logger.debug("VManager", "紧急升级弹框 , 是否为强制升级：" + isForce);
        this.activity.showUpdateDialog(activity, appInfo, !isForce);
    }
}
