/*
 * Shows update-apk download progress either as an ongoing system notification or as a small
 * VProgressView overlay. When the app helper reports mobile, it uses the notification; otherwise
 * the overlay sits at the bottom-right of the activity or the set dialog. The mode is fixed at
 * construction, and the constructor builds the matching notification builder or view. onPrepare
 * attaches or posts it, onProgress updates it, and the fail and file-ready callbacks cancel or
 * remove it. setDialog and setAddToActivity must be called before onPrepare, because onPrepare
 * reads them to choose where the overlay goes.
 */
package com.lordara.base.version.listener;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lordara.base.app.BaseApplication;
import com.lordara.base.app.BaseApplicationLike;
import com.lordara.base.cleaner.FileCleaner;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.trans_aty.TransparentActivity;
import com.lordara.base.utils.PackageUtils;
import com.lordara.base.version.listener2.VCallback;
import com.lordara.base.version.bean.AppVInfo;
import com.lordara.base.version.widget.VProgressView;
import com.lordara.base.version.widget.VersionDialog;

import java.lang.ref.WeakReference;

/**
 * 默认的下载带进度更新的监听
 */
public class ProgressDownloadListener implements VCallback {

    private final WeakReference<Activity> activityRef;

    /**
     * Optional host for the overlay, used only when addToActivity is false; failure also dismisses
     * it if showing.
     */
    private VersionDialog dialog;

    private NotificationCompat.Builder notificationBuilder;

    private NotificationManager notificationManager;

    private VProgressView progressView;

    /**
     * When true, the overlay goes into the activity's content, and the dialog is ignored for
     * placement.
     */
    private boolean addToActivity;

    private AppVInfo info;

    /**
     * 是否开启通知栏显示下载提示
     */
    private boolean notificationMode = BaseApplication.getApplicationHelper().isMobile();

    /**
     * The activity is dereferenced at once, so a null activity would fail in getSystemService or
     * in the VProgressView constructor.
     */
    public ProgressDownloadListener(Activity activity, AppVInfo info) {
        this.info = info;
        activityRef = new WeakReference<>(activity);
        Activity host = activityRef.get();

        if (notificationMode) {
            PackageManager pm = null;
            ApplicationInfo applicationInfo = null;
            try {
                pm = BaseApplicationLike.getContext().getPackageManager();
                applicationInfo = pm.getApplicationInfo(BaseApplicationLike.getContext().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            // If the package info lookup fails, the constructor returns early. The notification
            // manager and builder then stay null, and the notification-mode callbacks dereference
            // them.
            if (applicationInfo == null) return;
            String applicationName = (String) pm.getApplicationLabel(applicationInfo);
            // The manager and builder come from the host activity, while the app label and icon
            // come from the application's own package entry.
            notificationManager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
            String title = applicationName +"升级";
            String contentText = "下载中，已下载0%";
            notificationBuilder = new NotificationCompat.Builder(host);
            notificationBuilder
                    .setContentTitle(title)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(buildPendingIntent(16))
                    .setContentText(contentText)
                    .setSmallIcon(applicationInfo.icon);
        } else {
            progressView = new VProgressView(host);
        }
    }

    /**
     * The intent has no target, and the 16 is passed through as the flags argument.
     */
    private PendingIntent buildPendingIntent(int extra) {
        Intent intent = new Intent();
        return PendingIntent.getActivity(activityRef.get(), 1, intent, extra);
    }

    @Override
    public void onPrepare() {
        if (notificationMode) {
            notificationBuilder.setProgress(100, 0, false);
            // Every notify and cancel in this class uses the same id, so each update replaces the
            // single download notification.
            notificationManager.notify(android.R.attr.id, notificationBuilder.build());
        } else {
            // Any earlier attachment is removed first, because adding a view that already has a
            // parent throws.
            removeProgressView();
            // The overlay is 80 by 80 with 48 margins from the bottom-right; these are raw pixel
            // values passed to LayoutParams.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(80, 80);
            params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            params.bottomMargin = 48;
            params.rightMargin = 48;
            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                if (addToActivity) {
                    activity.addContentView(progressView, params);
                } else if (dialog != null) {
                    dialog.addContentView(progressView, params);
                }
                Logger.debug("VManager", "start to download " + activity.getPackageName() + "'s update-apk");
            }
        }
    }

    @Override
    public void onProgress(int progress) {
        if (notificationMode) {
            notificationBuilder.setProgress(100, progress, false);
            notificationBuilder.setContentText("下载中，已下载" + progress + "%");
            notificationManager.notify(android.R.attr.id, notificationBuilder.build());
        } else {
            // The view is updated even when it was never attached, because the activity was gone
            // or no host was set.
            progressView.setProgress(progress);
        }

        Activity activity = activityRef.get();
        if (activity != null) {
            Logger.debug("VManager", activity.getPackageName() + "'s update-apk download progress = " + progress);
        }
    }

    @Override
    public void onFail() {
        if (notificationMode) {
            notificationManager.cancel(android.R.attr.id);
        } else {
            removeProgressView();
        }

        Activity activity = activityRef.get();
        if (activity != null) {
            Logger.debug("VManager", "stop listening to download " + activity.getPackageName() + "'s update-apk");
        }
    }

    @Override
    public void onFileReady(String file) {
        Activity activity = activityRef.get();
        // Returning here leaves the notification or overlay in place and skips the file handling
        // below.
        if (activity == null) {
            Logger.error("VManager", "succeed listening to download update-apk , the files is " + file + " , but the activity is null...");
            return;
        }
        Logger.debug("VManager", "succeed listening to download " + activity.getPackageName() + "'s update-apk , the files is " + file);
        if (notificationMode) {
            notificationManager.cancel(android.R.attr.id);
        } else {
            removeProgressView();
        }

        Logger.info("VManager_DefaultVListener",
                "install update apk, path is " + file);
        // The same post-download steps as PreDownloadListener.handleUrgentUpdate: hand the file to
        // FileCleaner, then on the IO thread let TransparentActivity finish when the version now
        // exceeds minForceUpdateVersion.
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

    @Override
    public void onFailWithMessage(String reason) {
        Activity activity = activityRef.get();
        if (activity != null) {
            Logger.debug("VManager", "fail to download " + activity.getPackageName() + "'s update-apk");
        }
        if (notificationMode) {
            // A max and progress of 0 remove the progress bar, and the notification stays posted
            // with a failure message instead of being cancelled.
            notificationBuilder.setProgress(0, 0, false).setContentText("App升级，下载失败，请重新更新应用");
            notificationManager.notify(android.R.attr.id, notificationBuilder.build());
        } else {
            removeProgressView();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Returns this so the setters can be chained after construction.
     */
    public ProgressDownloadListener setDialog(VersionDialog dialog) {
        this.dialog = dialog;
        return this;
    }

    public ProgressDownloadListener setAddToActivity(boolean addToActivity) {
        this.addToActivity = addToActivity;
        return this;
    }

    private void removeProgressView() {
        // Detaches the overlay from whatever parent it has, activity or dialog; a view that was
        // never attached is left alone.
        ViewGroup parent = (ViewGroup) progressView.getParent();
        if (parent != null) {
            parent.removeView(progressView);
        }
    }
}
