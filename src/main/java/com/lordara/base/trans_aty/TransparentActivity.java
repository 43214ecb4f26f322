/*
 * Hosts two kinds of update prompt, a library-version notice and an app-update dialog, on an
 * activity that exists only to carry them. Static starters put a dialog type and its data into an
 * Intent and launch it from the application context. The delegate reads those extras in onCreate
 * and onNewIntent and calls back into the show methods here. The two Dialog fields are the shared
 * state: the update dialog takes precedence over the version notice, each show method replaces its
 * own earlier dialog, and finishIfIdle closes the activity only once neither dialog is showing.
 */
package com.lordara.base.trans_aty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lordara.base.app.BaseActivity;
import com.lordara.base.app.BaseApplication;
import com.lordara.base.app.BaseApplicationLike;
import com.lordara.base.check_base_version.CheckBaseVersionRequest;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.version.listener.ProgressDownloadListener;
import com.lordara.base.version.bean.AppVInfo;
import com.lordara.base.version.widget.VersionDialog;
import com.lordara.base.version.widget.mobile.MobileVersionDialog;

import java.io.File;

/**
 * 此Activity可以弹出基础库版本更新提示Dialog和App更新Dialog
 */
public class TransparentActivity extends BaseActivity {
    /**
     * Created during field initialization with this instance, so it is ready before onCreate hands
     * it the launch intent.
     */
    private TransparentActivityDelegate delegate = new TransparentActivityDelegate(this);

    /**
     * At most one dialog of each kind is tracked; a new show call dismisses the old one before
     * replacing the reference.
     */
    private Dialog baseVersionDialog;
    private Dialog updateDialog;

    @Override
    protected boolean shouldReport() {
        return false;
    }

    @Override
    @NonNull
    protected String getPageName() {
        return "基础库透明页";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        delegate.onNewIntent(intent);
    }

    /**
     * Returns without doing anything while an app-update dialog is visible, so that dialog is
     * never covered by the version notice. With isForce true the dialog has no button and cannot
     * be cancelled, so it stays until something else dismisses it. Otherwise a single button
     * dismisses it and tries to close the activity.
     */
    void showBaseVersionDialog(final Activity activity, String msg, boolean isForce) {
        if (isUpdateDialogShowing()) {
            Logger.warn(CheckBaseVersionRequest.TAG, "There is showing update app dialog , so will not show update base version dialog!");
            return;
        }

        if (isBaseVersionDialogShowing()) {
            //如果版本更新的Dialog已经在显示，则先关闭掉，然后创建新的版本相关Dialog显示
            baseVersionDialog.dismiss();
        }

        // Not cancelable, so the back key and outside taps do not dismiss it; only the button in
        // the non-forced case does.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setCancelable(false)
                .setMessage(msg);

        String dialogTitle;
        if (isForce) {
            dialogTitle = "基础库版本升级提示: " + "强制，不可取消";
        } else {
            dialogTitle = "基础库版本升级提示: " + "非强制, 可取消";
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Runs after dismiss, so isBaseVersionDialogShowing is already false here and
                    // the activity finishes unless an update dialog is up.
                    finishIfIdle(activity);
                }
            });
        }
        builder.setTitle(dialogTitle);

        baseVersionDialog = builder.create();
        baseVersionDialog.show();
    }

    @MainThread
    void showUpdateDialog(final Activity activity, AppVInfo appVersionInfo, boolean isForce) {
        if (isUpdateDialogShowing()) {
            //关闭掉之前的Dialog
            updateDialog.dismiss();
        }

        ProgressDownloadListener progressDownloadListener = new ProgressDownloadListener(activity, appVersionInfo);
        // Mobile mode picks the mobile dialog variant; both variants get the same info, force flag
        // and a download listener tied to the given activity.
        updateDialog = BaseApplication.getApplicationHelper().isMobileMode() ? MobileVersionDialog.create(activity, appVersionInfo, isForce, progressDownloadListener) : VersionDialog.create(activity, appVersionInfo, isForce, progressDownloadListener);
        updateDialog.show();
    }

    @MainThread
    void showUpdateDialogWithFile(final Activity activity, AppVInfo appVersionInfo, boolean isForce, File apkFile) {
        if (isUpdateDialogShowing()) {
            //关闭掉之前的Dialog
            updateDialog.dismiss();
        }

        // Same choice of variant as showUpdateDialog, but the dialog gets the already-downloaded
        // APK file instead of a download listener.
        updateDialog = BaseApplication.getApplicationHelper().isMobileMode() ? MobileVersionDialog.create(activity, appVersionInfo, isForce, apkFile) : VersionDialog.create(activity, appVersionInfo, isForce, apkFile);
        updateDialog.show();
    }

    public static void startBaseVersionDialog(String msg, boolean isForce) {
        Intent intent = new Intent(BaseApplicationLike.getContext(), TransparentActivity.class);
        // Type 0 selects the library-version notice in the delegate; these extra keys must match
        // the keys the delegate reads exactly, spelling included.
        intent.putExtra("INTENT_EXTRA_DIALOG_TYPE", 0);
        intent.putExtra("INTENT_EXTRA_DIALOG_MSG", msg);
        intent.putExtra("INTENT_EXTRA_DIALOG_IS_FORCE", isForce);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);     //重要！，从非Activity的Context启动，因此必须要设置此flag
        BaseApplicationLike.getContext().startActivity(intent);
    }

    public static void startUpdateDialog(@NonNull AppVInfo appVersionInfo, String apkFile) {
        Intent intent = new Intent(BaseApplicationLike.getContext(), TransparentActivity.class);
        // Type 2 selects the update dialog for a local file; the info travels as a Parcelable,
        // since the delegate reads it back with getParcelableExtra.
        intent.putExtra("INTENT_EXTRA_DIALOG_TYPE", 2);
        intent.putExtra("INTENT_EXTRA_UDPATE_APP_INFO", appVersionInfo);
        intent.putExtra("INTENT_EXTRA_UDPATE_APP_FILE_PATH", apkFile);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);     //重要！，从非Activity的Context启动，因此必须要设置此flag
        BaseApplicationLike.getContext().startActivity(intent);
    }

    /**
     * Accepts any Activity but finishes it only when canFinish holds, so null or an unrelated
     * activity is left alone.
     */
    public static void finishIfIdle(Activity activity) {
        if (canFinish(activity)) {
            activity.finish();
        }
    }

    public boolean isAnyDialogShowing() {
        return isUpdateDialogShowing() || isBaseVersionDialogShowing();
    }

    public boolean isUpdateDialogShowing() {
        return updateDialog != null && updateDialog.isShowing();
    }

    public boolean isBaseVersionDialogShowing() {
        return baseVersionDialog != null && baseVersionDialog.isShowing();
    }

    /**
     * False for null, for an activity already finishing, for anything that is not a
     * TransparentActivity, and while either dialog is showing. For example, an instance with the
     * update dialog still up stays open.
     */
    public static boolean canFinish(Activity activity) {
        return activity != null && !activity.isFinishing() && activity instanceof TransparentActivity && !((TransparentActivity) activity).isAnyDialogShowing();
    }
}
