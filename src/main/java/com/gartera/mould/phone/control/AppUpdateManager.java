/*
 * Runs the app self-update flow. checkUpdate asks VersionManager for a newer version and passes
 * each outcome to the single registered CheckCallback; with autoDownload, a new version leads to
 * showUpdateDialog. The dialog, or UpdateActivity when no activity is given, lets the user
 * confirm. Confirming on Wi-Fi downloads at once, and otherwise a second dialog asks first.
 * download registers this object as the VCallback for installUpdate, after which progress appears
 * as notification 1001 and the outcome as notification 1002, and every cancel or confirm posts an
 * UpdateResultEvent with false or true on the default EventBus.
 */
package com.gartera.mould.phone.control;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.lordara.base.utils.NetInfoUtils;
import com.lordara.base.utils.PackageUtils;
import com.lordara.base.version.VersionManager;
import com.lordara.base.version.listener2.CheckCallback;
import com.lordara.base.version.listener2.VCallback;
import com.lordara.base.version.bean.AppVInfo;
import com.gartera.GarteraApplication;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.GarteraPhoneApplication;
import com.gartera.mould.phone.dialog.AskDialog;
import com.gartera.mould.phone.activity.UpdateActivity;
import com.gartera.mould.phone.event.UpdateResultEvent;
import com.gartera.util2.GarteraLogger;

import de.greenrobot.event.EventBus;

/**
 * App更新的管理
 */
public class AppUpdateManager implements VCallback {
    private static final String TAG = "c";
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static AppUpdateManager instance;

    /**
     * Single listener slot: setCallback replaces any earlier one, and the slot may stay null, so
     * every forward below checks it first.
     */
    private CheckCallback callback;
    /**
     * Assigned only in download, so the VCallback methods that use it rely on download having run
     * before VersionManager reports progress or a result.
     */
    private NotificationManagerCompat notificationManager;

    private AppUpdateManager() {
    }

    public static AppUpdateManager getInstance() {
        if (instance == null) {
            instance = new AppUpdateManager();
        }
        return instance;
    }

    public void setCallback(CheckCallback callback) {
        this.callback = callback;
    }

    /**
     * 检查app版本更新
     *
     * @param autoDownload 当发现新版本时，是否弹出更新提示
     */
    public void checkUpdate(final boolean autoDownload) {
        // The wrapper reads the callback field when each result arrives, not when checkUpdate is
        // called, so a listener set in between still receives the result.
        CheckCallback vCallback = new CheckCallback() {
            @Override
            public void onCheckStart() {
                if (callback != null) {
                    callback.onCheckStart();
                }
            }

            @Override
            public void onNoNewVersion(AppVInfo appVInfo) {
                if (callback != null) {
                    callback.onNoNewVersion(appVInfo);
                }
            }

            @Override
            public void onNewVersion(AppVInfo appVInfo) {
                if (callback != null) {
                    callback.onNewVersion(appVInfo);
                }
                GarteraLogger.info(TAG, "----UpdateManager-----onYes-");
                // True leads only to the prompt via startUpdate; the download itself waits for the
                // user to confirm.
                if (autoDownload) {
                    startUpdate(appVInfo);
                }
            }

            @Override
            public void onCheckError(int code) {
                if (callback != null) {
                    callback.onCheckError(code);
                }
            }
        };
        VersionManager.getInstance().checkVersion(vCallback);
    }

    /**
     * 下载更新包
     */
    public void download(AppVInfo vInfo) {
        notificationManager = NotificationManagerCompat.from(GarteraPhoneApplication.getContext());
        // The manager passes itself, so VersionManager drives onPrepare, onProgress and the result
        // methods below.
        VersionManager.getInstance().installUpdate(this, vInfo);
    }

    private void startUpdate(AppVInfo vInfo) {
        showUpdateDialog(null, vInfo);
    }

    @Override
    public void onPrepare() {
        GarteraLogger.info(TAG, "----vl-----onStart-");
    }

    @Override
    public void onProgress(int progress) {
        GarteraLogger.info(TAG, "----vl-----onProgress-" + progress);
        // A new notification is built on every progress call, and reusing id 1001 replaces the
        // previous one instead of stacking them. The bar is determinate with a maximum of 100, so
        // progress is read as a percentage: 42 fills 42 of 100 and shows a text containing 42%.
        Notification notification = new NotificationCompat.Builder(GarteraPhoneApplication.getContext())
                .setAutoCancel(true)
                .setProgress(100, progress, false)
                .setSmallIcon(R.mipmap.icon_logo)
                .setContentInfo(GarteraPhoneApplication.getInstance().getResources()
                        .getString(R.string.global_dialog_download, progress + "%"))
                .setContentTitle("")
                .build();
        notificationManager.notify(1001, notification);
    }

    @Override
    public void onFail() {
        GarteraLogger.info(TAG, "----vl-----onStop-");
    }

    @Override
    public void onFileReady(String filePath) {
        GarteraLogger.info(TAG, "----onSucceed-----filePath:" + filePath);

        notificationManager.cancel(1001);
        Intent intent = new Intent("gartera.update.download.success");
        intent.putExtra("apk_path", filePath);
        // Request code 0 with FLAG_UPDATE_CURRENT means an existing matching PendingIntent keeps
        // its identity but takes this intent's extras, so the latest apk_path wins.
        PendingIntent pi = PendingIntent.getBroadcast(
                GarteraPhoneApplication.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(GarteraPhoneApplication.getContext())
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.icon_logo)
                .setContentTitle(GarteraPhoneApplication.getInstance().getString(R.string.download_success))
                .setContentText(GarteraPhoneApplication.getInstance().getString(R.string.click_to_install))
                .setContentIntent(pi)
                .build();
        notificationManager.notify(1002, notification);

        // Installation is also started directly here, whether or not the notification is tapped.
        PackageUtils.installApk(GarteraPhoneApplication.getInstance(), filePath);
    }

    @Override
    public void onFailWithMessage(String message) {

        notificationManager.cancel(1001);
        // Uses the same action as the success path, but with an empty apk_path; the message
        // argument is not used.
        Intent intent = new Intent("gartera.update.download.success");
        intent.putExtra("apk_path", "");
        PendingIntent pi = PendingIntent.getBroadcast(
                GarteraPhoneApplication.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(GarteraPhoneApplication.getContext())
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.icon_logo)
                .setContentTitle(GarteraPhoneApplication.getInstance().getString(R.string.download_fail))
                .setContentText(GarteraPhoneApplication.getInstance().getString(R.string.please_download_again))
                .setContentIntent(pi)
                .build();
        notificationManager.notify(1002, notification);
    }

    public void showUpdateDialog(final Activity activity, final AppVInfo appVInfo) {
        // With no activity, the prompt moves to UpdateActivity, which is started from the activity
        // that initConfig returns. The version info travels parcelled under KEY_UPDATE_APP_INFO
        // inside the KEY_UPDATE_BUNDLE extra. If initConfig returns null, nothing is shown and no
        // UpdateResultEvent is posted.
        if(activity == null) {
            Activity ac = GarteraPhoneApplication.initConfig();
            if(ac != null) {
                Intent intent = new Intent(ac, UpdateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("KEY_UPDATE_APP_INFO", appVInfo);
                intent.putExtra("KEY_UPDATE_BUNDLE", bundle);
                ac.startActivity(intent);
            }
            return;
        }
        final AskDialog dialog = new AskDialog(activity);
        dialog.setAllTexts("",
                GarteraApplication.getContext().getString(R.string.global_new_version, appVInfo.versionName),
                GarteraApplication.getContext().getString(R.string.global_cancel),
                GarteraApplication.getContext().getString(R.string.global_ok));
        dialog.setMessageLineSpacing(3);
        dialog.setMessagePadding(100, 118);
        dialog.setCancelable(false);
        dialog.centerMessage();
        dialog.setSimpleListener(new AskDialog.SimpleClickListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
                EventBus.getDefault().post(new UpdateResultEvent(false));
            }

            @Override
            public void onRightClick() {
                dialog.dismiss();
                // Off Wi-Fi, this dialog is already dismissed and the second one takes over, so
                // the event is posted only once, from whichever dialog the user finally answers.
                if(!NetInfoUtils.isWifiConnected(GarteraPhoneApplication.getContext())) {
                    showNotWifiDialog(activity, appVInfo);
                } else {
                    // Here the event is posted before download starts, while the Wi-Fi warning
                    // dialog posts it after calling download.
                    EventBus.getDefault().post(new UpdateResultEvent(true));
                    download(appVInfo);
                }
            }
        });
        dialog.show();
    }

    public void showNotWifiDialog(Activity activity, final AppVInfo appVInfo) {
        // Same layout as the update prompt with only the message changed: cancel posts false, and
        // confirm downloads whatever the network is.
        final AskDialog dialog = new AskDialog(activity);
        dialog.setAllTexts("",
                GarteraApplication.getContext().getString(R.string.update_not_in_wifi),
                GarteraApplication.getContext().getString(R.string.global_cancel),
                GarteraApplication.getContext().getString(R.string.global_ok));
        dialog.setMessageLineSpacing(3);
        dialog.setMessagePadding(100, 118);
        dialog.setCancelable(false);
        dialog.centerMessage();
        dialog.setSimpleListener(new AskDialog.SimpleClickListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
                EventBus.getDefault().post(new UpdateResultEvent(false));
            }

            @Override
            public void onRightClick() {
                dialog.dismiss();
                download(appVInfo);
                EventBus.getDefault().post(new UpdateResultEvent(true));
            }
        });
        dialog.show();
    }
}
