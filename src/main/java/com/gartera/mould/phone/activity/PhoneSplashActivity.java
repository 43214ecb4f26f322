/*
 * Phone variant of the splash screen that fills in BaseSplashActivity's hooks. It sets the splash
 * colour after init, skips SDK setup and reports phone mode. It also tries to enter home on each
 * resume and opens login with a flag telling whether a saved account exists.
 */
package com.gartera.mould.phone.activity;

import android.app.Dialog;
import android.support.v4.content.ContextCompat;

import com.gartera.activity.BaseSplashActivity;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.dialog.PromptDialog;
import com.gartera.util2.AccountUtil;
import com.gartera.util.intent.IntentUtil;

public class PhoneSplashActivity extends BaseSplashActivity {

    @Override
    protected void onInitComplete() {
        super.onInitComplete();
        setLoadingBackground(ContextCompat.getColor(this, R.color.phone_splash));
    }

    /**
     * Left empty, so no SDK setup runs here.
     */
    @Override
    protected void initSdk() {
    }

    @Override
    public boolean isPhoneMode() {
        return true;
    }

    /**
     * Shows the dialog before returning it; its only button ends the process with System.exit(0).
     */
    @Override
    protected Dialog createErrorDialog(String message) {
        final PromptDialog dialog = new PromptDialog(this);
        dialog.setTexts("", message, getString(R.string.global_exit));
        dialog.setListener(new PromptDialog.PromptOkListener() {
            @Override
            public void onOk() {
                dialog.dismiss();
                System.exit(0);
            }
        });
        dialog.show();
        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        tryEnterHome("onResume");
    }

    @Override
    public void startLogin() {
        boolean isLogin = AccountUtil.readAccount() != null;
        IntentUtil.gotoLogin(this, isLogin);
    }
}
