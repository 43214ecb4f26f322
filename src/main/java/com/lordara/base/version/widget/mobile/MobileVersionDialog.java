/*
 * Shows the update prompt on phones inside a RoundedDialog, with a title built from the version
 * name, the description text and OK/cancel text buttons. The cancel link is shown and wired only
 * when forceUpdate is true. OK reports a click and starts VersionManager.installUpdate on the IO
 * thread, using a default listener that finishes the transparent activity when none was given.
 * show() opens the dialog only for a live, foreground activity, and the back key is swallowed.
 * Unlike the TV dialog, events are reported on the calling thread.
 */
package com.lordara.base.version.widget.mobile;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.lordara.base.R;
import com.lordara.base.app.BaseApplicationLike;
import com.lordara.base.cleaner.FileCleaner;
import com.lordara.base.trans_aty.TransparentActivity;
import com.lordara.base.utils.PackageUtils;
import com.lordara.base.version.VersionManager;
import com.lordara.base.version.bean.AppVInfo;
import com.lordara.base.version.listener.UpdateListener;
import com.lordara.base.version.listener.ProgressDownloadListener;
import com.lordara.base.version.udp.VersionReporter;
import com.lordara.base.version.udp.event.BaseEvent;
import com.lordara.base.version.udp.event.CancelUpdate;
import com.lordara.base.version.udp.event.ClickUpdate;
import com.lordara.base.version.udp.event.ShowHint;

import java.io.File;
import java.lang.ref.WeakReference;

public class MobileVersionDialog extends RoundedDialog implements View.OnClickListener {

    private WeakReference<Activity> activityRef;
    private TextView titleView;
    private TextView contentView;
    private TextView okView;
    private TextView cancelView;

    private UpdateListener listener;
    private boolean forceUpdate;
    private AppVInfo appInfo;

    /**
     * Inflates the phone layout into RoundedDialog's rounded container and looks up the views that
     * the full constructor fills.
     */
    private MobileVersionDialog(@NonNull Activity activity) {
        super(activity);
        activityRef = new WeakReference<>(activity);

        View view = View.inflate(activity, R.layout.dialog_version_mobile, null);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        okView = (TextView) view.findViewById(R.id.tv_ok);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);

        setContentView(view);
    }

    private MobileVersionDialog(Activity activity, AppVInfo info, boolean forceUpdate, UpdateListener listener) {
        // Must run first so the views exist before their visibility, text and listeners are set
        // below.
        this(activity);

        // Only the add-to-activity flag is set here; this listener is not bound to the dialog.
        if (listener != null && listener instanceof ProgressDownloadListener) {
            ((ProgressDownloadListener) listener).setAddToActivity(forceUpdate);
        }

        this.forceUpdate = forceUpdate;
        this.appInfo = info;
        this.listener = listener;

        // With forceUpdate true, the cancel link is visible and reports, dismisses and finishes
        // the transparent activity. Otherwise it is gone and OK is the only action.
        if (forceUpdate) {
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportCancelUpdate();
                    MobileVersionDialog.this.dismiss();
                    closeTransparentActivity();
                }
            });
        } else {
            cancelView.setVisibility(View.GONE);
        }
        // OK goes through this class's onClick, which matches on R.id.tv_ok.
        okView.setOnClickListener(this);

        // The title embeds versionName in fixed Chinese text; the body comes from descriptions().
        titleView.setText("新版本" + info.versionName + "上线了");
        contentView.setText(info.descriptions());
    }

    public static MobileVersionDialog create(Activity activity, AppVInfo appInfo, boolean forceUpdate, UpdateListener listener) {
        return new MobileVersionDialog(activity, appInfo, forceUpdate, listener);
    }

    /**
     * 创建一个弹窗
     */
    public static MobileVersionDialog create(Activity activity, AppVInfo appInfo, boolean forceUpdate, File path) {
        // Passes a null listener, so OK falls back to the default listener built in onClick.
        return new MobileVersionDialog(activity, appInfo, forceUpdate, null);
    }

    @Override
    public void show() {
        Activity activity = activityRef.get();
        // Same gate as the TV dialog: no show and no ShowHint for a missing, finishing or
        // background activity.
        if (activity != null && !activity.isFinishing() && PackageUtils.isAppForeground(activity, activity.getPackageName())) {
            reportShowHint();
            super.show();
        }
    }

    private void reportShowHint() {
        reportEvent(new ShowHint(!forceUpdate));
    }

    private void reportCancelUpdate() {
        reportEvent(new CancelUpdate());
    }

    private void reportClickUpdate() {
        reportEvent(new ClickUpdate());
    }

    /**
     * Runs synchronously on the caller's thread and sends the installed version code and
     * appInfo.versionCode with the event.
     */
    private void reportEvent(BaseEvent event) {
        int fromVersion = PackageUtils.getCurrentVersionCode(getContext());
        int toVersion = appInfo.versionCode;
        VersionReporter.getInstance().report(getContext(), event, fromVersion, toVersion);
    }

    /**
     * Left empty so the back key cannot dismiss the prompt.
     */
    @Override
    public void onBackPressed() {
        //屏蔽返回按钮
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            reportClickUpdate();

            Activity activity = activityRef.get();
            if (activity != null) {
                // The default listener finishes the transparent activity on failure, and deletes
                // the file first when one is ready. It is kept in the field for later clicks.
                if (listener == null) {
                    listener = new UpdateListener() {
                        @Override
                        public void onPrepare() {
                        }

                        @Override
                        public void onProgress(int p) {
                        }

                        @Override
                        public void onFail() {
                            closeTransparentActivity();
                        }

                        @Override
                        public void onFailWithMessage(String message) {
                            closeTransparentActivity();
                        }

                        @Override
                        public void onFileReady(String file) {
                            FileCleaner.delete(file);
                            closeTransparentActivity();
                        }
                    };
                }
                // A forced prompt closes and finishes the transparent activity before the install
                // starts. Otherwise the dialog stays open while installUpdate runs.
                if (forceUpdate) {
                    this.dismiss();
                    closeTransparentActivity();
                }
                BaseApplicationLike.runOnIOThread(new Runnable() {
                    @Override
                    public void run() {
                        VersionManager.getInstance().installUpdate(listener, appInfo);
                    }
                });
            }
        }
    }

    private void closeTransparentActivity() {
        BaseApplicationLike.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the IO thread with the current weak-reference value, which may be null.
                TransparentActivity.finishIfIdle(activityRef.get());
            }
        });
    }
}
