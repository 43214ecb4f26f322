/*
 * Handles the screen shown when a session is no longer authorized: on creation it clears the
 * stored account and then saves the current one. It then hands control to one of two subclass
 * hooks, based on the type passed in the launching intent.
 */
package com.gartera.activity;

import android.os.Bundle;
import android.util.Log;

import com.gartera.Session;
import com.gartera.util2.AccountUtil;
import com.gartera.util.intent.IntentUtil;
import com.gartera.util.prefs.CoreInfoPrefs;

public abstract class BaseNotAuthorizedActivity extends SdkActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("NotAuthorized", "Activity");
        new CoreInfoPrefs().clearAccount();
        AccountUtil.saveCurrentAccount();

        // A missing extra reads as -1, so only an explicit 401 reaches onNotAuthorized401(); every
        // other value, including absence, goes to onNotAuthorized().
        int type = getIntent().getIntExtra("notAuthorizedType", -1);
        if (type != 401) {
            onNotAuthorized();
        } else {
            onNotAuthorized401();
        }
    }

    @Override
    protected void initData() {

    }

    protected abstract void onNotAuthorized();

    protected abstract void onNotAuthorized401();

    @Override
    protected void releaseResources() {

    }

    /**
     * Resets the shared Session singleton and lowers the notAuthorizedShown flag in IntentUtil, so
     * that flag is false again after the session is cleared.
     */
    protected void clearSession() {
        Session.getInstance().reset();
        IntentUtil.notAuthorizedShown = false;
    }

    @Override
    protected void onNetworkConnected() {
    }

    @Override
    protected void onNetworkDisconnected() {
    }
}
