/*
 * Gives access to the "update" preferences file, either through a lazily created shared instance
 * or a new instance on a given context; both use the same file.
 */
package com.gartera.util.prefs;

import android.content.Context;

/**
 * 升级SP存取工具
 */
public class UpdatePrefs extends PreferencesHelper {

    private static UpdatePrefs instance;

    public static UpdatePrefs getInstance() {
        if (null == instance) {
            instance = new UpdatePrefs();
        }
        return instance;
    }

    private UpdatePrefs() {
        super("update");
    }

    public UpdatePrefs(Context context) {
        super(context, "update");
    }

}
