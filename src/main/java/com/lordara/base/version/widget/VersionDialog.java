/*
 * Shows an update prompt for an AppVInfo in a full-screen, undimmed dialog that the back key
 * cannot close. It holds its Activity only through a weak reference. The OK button reports a click
 * and passes a listener to VersionManager.installUpdate on the IO thread; if no listener was
 * given, a default one is used that finishes the transparent activity. Cancel reports the choice,
 * dismisses the dialog and closes the transparent activity. Window focus changes switch between
 * the button row and the "updating" text, and a forced dialog closes itself shortly after it
 * regains focus while that text is showing. The show, click and cancel events are reported on the
 * IO thread.
 */
package com.lordara.base.version.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Process;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.zalnotix.tvlayout.TvFrameLayout;

import java.io.File;
import java.lang.ref.WeakReference;

public class VersionDialog extends Dialog {

    private TextView updatingText;
    private View bgLeft;
    private View bgRight;
    private Button okButton;
    private Button cancelButton;
    private AppVInfo appInfo;
    private boolean forceUpdate;
    private UpdateListener listener;
    /**
     * Weak so the dialog does not keep the Activity alive; the show and OK paths skip their work
     * once get() returns null.
     */
    private WeakReference<Activity> activityRef;

    private VersionDialog(Activity activity, AppVInfo appInfo, boolean forceUpdate, UpdateListener listener) {
        super(activity);
        // A ProgressDownloadListener is bound to this dialog and told, through forceUpdate,
        // whether to add itself to the activity, before any click can start a download.
        if (listener != null && listener instanceof ProgressDownloadListener) {
            ((ProgressDownloadListener) listener).setDialog(this).setAddToActivity(forceUpdate);
        }
        activityRef = new WeakReference<>(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches cannot close the dialog; only the button handlers and
        // refreshOnFocus dismiss it.
        setCancelable(false);
        this.forceUpdate = forceUpdate;
        this.appInfo = appInfo;
        this.listener = listener;

        TvFrameLayout rootView = (TvFrameLayout) View.inflate(activity, R.layout.dialog_version, null);

        TextView titleTextView = (TextView) rootView.findViewById(R.id.version_hint);
        TextView versionTextView = (TextView) rootView.findViewById(R.id.version_version);
        TextView descriptionTextView = (TextView) rootView.findViewById(R.id.version_description);
        bgLeft = rootView.findViewById(R.id.version_bg_left);
        bgRight = rootView.findViewById(R.id.version_bg_right);
        updatingText = (TextView) rootView.findViewById(R.id.version_updating);
        okButton = (Button) rootView.findViewById(R.id.version_ok);
        cancelButton = (Button) rootView.findViewById(R.id.version_cancel);

        versionTextView.setText(appInfo.versionName);
        descriptionTextView.setText(appInfo.descriptions());

        int curAppVersion = PackageUtils.getCurrentVersionCode(getContext());
        // Applies only to a non-forced dialog. Example: with an installed version code of 10 and
        // minForceUpdateVersion 10, 10 <= 10 holds, so cancel is hidden and the dark background is
        // used; at 11 the cancel button stays. The forceUpdate field stays false, so the click and
        // focus logic still take the optional path.
        if (!forceUpdate && curAppVersion <= appInfo.minForceUpdateVersion) {
            cancelButton.setVisibility(View.GONE);
            applyDarkTheme();
        }

        setOkListener();
        setCancelListener();

        // Listeners are attached to views found in rootView before it becomes the content view, so
        // they are in place when the dialog is first shown.
        setContentView(rootView);
    }

    public static VersionDialog create(Activity activity, AppVInfo appInfo, boolean forceUpdate, UpdateListener listener) {
        return new VersionDialog(activity, appInfo, forceUpdate, listener);
    }

    /**
     * 创建一个弹窗
     */
    public static VersionDialog create(Activity activity, AppVInfo appInfo, boolean forceUpdate, File path) {
        // Passes a null listener, so pressing OK installs through the default listener built in
        // setOkListener.
        return new VersionDialog(activity, appInfo, forceUpdate, null);
    }

    private void setOkListener() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reported before the activity check, so a click is counted even when the activity
                // is already gone.
                reportClickUpdate();
                Activity activity = activityRef.get();
                if (activity != null) {
                    // The default listener ignores prepare and progress. On failure it only
                    // finishes the transparent activity; on a ready file it deletes that file
                    // first. It is stored in the field, so later clicks reuse it.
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
                    // A forced dialog closes at once. An optional one stays open with its buttons
                    // replaced by the updating text.
                    if (forceUpdate) {
                        VersionDialog.this.dismiss();
                    } else {
                        showUpdatingState();
                    }

                    // installUpdate is started on the IO thread so the download work stays off the
                    // UI thread.
                    BaseApplicationLike.runOnIOThread(new Runnable() {
                        @Override
                        public void run() {
                            VersionManager.getInstance().installUpdate(listener, appInfo);
                        }
                    });
                }
            }
        });
    }

    private void setCancelListener() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportCancelUpdate();
                VersionDialog.this.dismiss();
                // The transparent activity is finished only after this dialog is dismissed.
                closeTransparentActivity();
            }
        });
    }

    @Override
    public void show() {
        // Makes the window full size with a transparent background and no dimming, so the layout
        // draws its own backdrop. These attributes are applied even when the check below then
        // skips showing.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
            attributes.copyFrom(window.getAttributes());
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.dimAmount = 0.0f;
            window.setAttributes(attributes);
        }

        Activity activity = activityRef.get();
        // The dialog is not shown, and no ShowHint is reported, when the activity is gone,
        // finishing, or not in the foreground.
        if (activity != null && !activity.isFinishing() && PackageUtils.isAppForeground(activity, activity.getPackageName())) {
            reportShowHint();
            super.show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus hides the buttons and shows the updating text. For a forced dialog this
        // happens only while VersionManager is not checking.
        if (hasFocus) {
            refreshOnFocus();
        } else {
            if (forceUpdate) {
                boolean isChecking = VersionManager.getInstance().isChecking();
                if (!isChecking) {
                    showUpdatingState();
                }
            } else {
                showUpdatingState();
            }
        }
    }

    /**
     * Forced dialog: if the updating text is visible because focus was lost earlier, it dismisses
     * itself after 200 ms and finishes the transparent activity; otherwise both buttons come back.
     * Optional dialog: the updating text is hidden and only OK is made visible again.
     */
    private void refreshOnFocus() {
        if (forceUpdate) {
            if (updatingText.getVisibility() == View.VISIBLE) {
                // The Handler is created on the thread that delivers focus changes, which is the
                // UI thread, so dismiss runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VersionDialog.this.dismiss();
                        closeTransparentActivity();
                    }
                }, 200);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.VISIBLE);
            }
        } else {
            updatingText.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        }
    }

    private void closeTransparentActivity() {
        BaseApplicationLike.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the IO thread with whatever the weak reference holds at that moment,
                // which may be null.
                TransparentActivity.finishIfIdle(activityRef.get());
            }
        });
    }

    /**
     * Leaves only the updating text visible; refreshOnFocus reverses this.
     */
    private void showUpdatingState() {
        okButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        updatingText.setVisibility(View.VISIBLE);
    }

    private void applyDarkTheme() {
        // Used only when the cancel button is hidden for old versions: the left panel gets a solid
        // dark color and the right panel a dark drawable.
        int backgroundColor = getContext().getResources().getColor(R.color.version_black_dark);
        bgLeft.setBackgroundColor(backgroundColor);
        bgRight.setBackgroundResource(R.drawable.version_dialog_bg_dark);
    }

    private void reportShowHint() {
        // The flag is true for an optional prompt and false for a forced one.
        reportEvent(new ShowHint(!forceUpdate));
    }

    private void reportClickUpdate() {
        reportEvent(new ClickUpdate());
    }

    private void reportCancelUpdate() {
        reportEvent(new CancelUpdate());
    }

    /**
     * Each event is posted to the IO thread. That thread is lowered to background priority, and
     * the event is sent with the installed version code as the from-version and
     * appInfo.versionCode as the to-version.
     */
    private void reportEvent(BaseEvent event) {
        BaseApplicationLike.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                int fromVersion = PackageUtils.getCurrentVersionCode(getContext());
                int toVersion = appInfo.versionCode;
                VersionReporter.getInstance().report(getContext(), event, fromVersion, toVersion);
            }
        });
    }
}
