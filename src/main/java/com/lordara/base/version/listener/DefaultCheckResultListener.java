/*
 * Reacts to a version-check result by showing an update dialog on the held activity. Both a found
 * update and a finished update open the dialog. The dialog is the mobile or regular variant,
 * chosen by BaseApplication's helper. Each dialog gets a new ProgressDownloadListener to display
 * download progress. No-update and error results are only logged.
 */
package com.lordara.base.version.listener;

import android.app.Activity;

import com.lordara.base.app.BaseApplication;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.version.listener2.CheckCallback;
import com.lordara.base.version.bean.AppVInfo;
import com.lordara.base.version.widget.VersionDialog;
import com.lordara.base.version.widget.mobile.MobileVersionDialog;

import java.lang.ref.WeakReference;

/**
 * 默认的版本更新接口
 */
public class DefaultCheckResultListener implements CheckCallback {

    /**
     * The activity is held weakly so a pending check does not keep a finished activity alive; if
     * it has been collected, no dialog is shown.
     */
    private WeakReference<Activity> activityRef;

    public DefaultCheckResultListener(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onNoUpdate() {
        Logger.debug("DefaultCheckResultListener", "before checking");
    }

    @Override
    public void onUpdateFound(AppVInfo newVInfo) {
        // A found update takes the same path as a finished one, so both show the dialog.
        onUpdateFinished(newVInfo);
    }

    @Override
    public void onUpdateFinished(AppVInfo newVInfo) {
        Activity activity = activityRef.get();
        if (activity != null) {
            // The dialog is always created with forcibly set to true from this listener.
            showDialog(activity, newVInfo, true);
        }
    }

    @Override
    public void onError(int statusCode) {
        Logger.debug("DefaultCheckResultListener", "onNo() invoked statusCode = " + statusCode);
    }

    /**
     * Both branches pass the same arguments and differ only in the dialog class used.
     */
    private void showDialog(Activity activity, AppVInfo appVInfo, boolean forcibly) {
        if (BaseApplication.getApplicationHelper().isMobile()) {
            MobileVersionDialog.create(activity, appVInfo, forcibly, new ProgressDownloadListener(activity, appVInfo)).show();
        } else {
            VersionDialog.create(activity, appVInfo, forcibly, new ProgressDownloadListener(activity, appVInfo)).show();
        }
    }
}
