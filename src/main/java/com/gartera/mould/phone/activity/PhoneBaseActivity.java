/*
 * Common base for the phone screens. It sets a default status bar color, shows a prompt dialog
 * while the network is down, and shows a progress dialog on request. Both dialogs are created
 * lazily and then reused.
 */
package com.gartera.mould.phone.activity;

import android.os.Bundle;

import com.lordara.base.utils.NetInfoUtils;
import com.gartera.activity.GarteraActivity;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.dialog.ProgressDialog2;
import com.gartera.mould.phone.dialog.PromptDialog;
import com.gartera.mould.phone.util.StatusBarUtil;

public abstract class PhoneBaseActivity extends GarteraActivity {

    private PromptDialog loadingDialog;
    private ProgressDialog2 progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, R.color.phone_c_31);
    }

    @Override
    protected void onNetworkDisconnected() {
        // Rechecks the connection itself, so the prompt only appears if the device is still
        // offline when this callback runs.
        if (!NetInfoUtils.isConnected(this)) {
            if (loadingDialog == null) {
                loadingDialog = new PromptDialog(this);
            }
            loadingDialog.show();
        }
    }

    @Override
    protected void onNetworkConnected() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Dropped after dismissing, so the next disconnection builds a new dialog.
            loadingDialog = null;
        }
    }

    @Override
    protected void onShowProgress() {
        // Nothing is shown unless isActive is set. Hiding has no such check and only needs the
        // dialog to be showing.
        if (isActive) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog2(this);
            }
            progressDialog.show();
        }
    }

    @Override
    protected void onHideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
