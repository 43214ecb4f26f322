/*
 * Base activity that applies the configured language and lets device rotation flip the screen
 * between the two landscape orientations. An OrientationManager built in onCreate reports
 * orientation changes back through onProgress(), and it is unregistered again in onDestroy.
 */
package com.gartera.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.gartera.config.LanguageManager;
import com.gartera.manager.OrientationManager;
import com.gartera.player.ProgressListener;

public class BaseOrientationActivity extends AppCompatActivity implements ProgressListener {
    protected OrientationManager orientationHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageManager.getInstance().initLanguage();
        // The activity serves both as the manager's context and as its ProgressListener, so
        // orientation readings arrive in onProgress() below.
        orientationHelper = new OrientationManager(this, this);
    }

    @Override
    protected void onDestroy() {
        // Null only if onCreate never got as far as building the manager; unregistering before
        // super.onDestroy() stops callbacks into a dying activity.
        if (orientationHelper != null) {
            orientationHelper.unregister();
        }
        super.onDestroy();
    }

    public boolean isLandscape() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }

    @Override
    public void onProgress(int orientation) {
        // Only landscape-to-landscape flips are honoured: if the requested orientation is
        // LANDSCAPE and the reading is REVERSE_LANDSCAPE, the screen flips; if the activity
        // requested portrait, or the reading is a portrait value, nothing changes.
        if (isLandscape() && (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
            setRequestedOrientation(orientation);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before any resources load, so strings come out in the configured
        // language from the first lookup.
        super.attachBaseContext(LanguageManager.getInstance().initLanguage(newBase));
    }
}
