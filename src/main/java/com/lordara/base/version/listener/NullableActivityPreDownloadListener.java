/*
 * Variant of PreDownloadListener for when the activity may be gone. Instead of only logging and
 * giving up, it hands the update info and file to TransparentActivity so it can show the dialog.
 */
package com.lordara.base.version.listener;

import android.app.Activity;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.trans_aty.TransparentActivity;
import com.lordara.base.version.bean.AppVInfo;

/**
 * activity有可能为空或者finish的情况处理
 */
public class NullableActivityPreDownloadListener extends PreDownloadListener {

    public NullableActivityPreDownloadListener(Activity activity, AppVInfo info) {
        super(activity, info);
        // Overrides the parent's log tag so messages from this variant can be told apart.
        tag = "VManager_PreVListenerWithNullableAty";
    }

    public NullableActivityPreDownloadListener(Activity activity) {
        this(activity, null);
    }

    @Override
    protected void scheduleDialog(String file, Activity activity, boolean preDownload) {
        // The check matches the parent's own check, so the parent's log-and-skip branch is never
        // reached through this override.
        if (activity != null && !activity.isFinishing()) {
            Logger.info(tag, "activity is not null and is not finish , will show update dialog!");
            super.scheduleDialog(file, activity, preDownload);
        } else {
            Logger.info(tag, "activity is null or finish , will skip TransparentActivity to show update dialog!");
            // The info passed may be null when the single-argument constructor was used and
            // setInfo was never called.
            TransparentActivity.startUpdateDialog(info, file);
        }
    }
}
