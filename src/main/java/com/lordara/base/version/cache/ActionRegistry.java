/*
 * Lazily builds the two shared action names in UpdateActions by appending the app's package name
 * to fixed prefixes; synchronized so that concurrent first calls fill them only once.
 */
package com.lordara.base.version.cache;

import android.content.Context;
import android.text.TextUtils;

import com.lordara.base.version.widget.UpdateActions;

/**
 * action注册类
 */

public class ActionRegistry {

    public static synchronized void ensureActionNames(Context context) {
        // If either name is empty, both are rebuilt, so an existing value for the other one is
        // overwritten with the same package-based form.
        if (TextUtils.isEmpty(UpdateActions.statusAction) || TextUtils.isEmpty(UpdateActions.versionAction)) {
            String packageName = context.getPackageName();
            UpdateActions.statusAction = "com.lordara.base.VSERVICE.ACTION_V_STATUS_" + packageName;
            UpdateActions.versionAction = "com.lordara.base.VSERVICE.ACTION_V_VERSION_" + packageName;
        }
    }
}
