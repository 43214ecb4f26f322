/*
 * Base activity for phone screens. It shows a prompt dialog while the network is down and a
 * progress dialog when data loading starts in the foreground, reusing each dialog instance between
 * shows.
 */
package com.gartera.sdk.phone;

import com.lordara.base.utils.NetInfoUtils;
import com.gartera.activity.SdkActivity;
import com.gartera.mould.phone.dialog.ProgressDialog2;
import com.gartera.mould.phone.dialog.PromptDialog;

public abstract class BaseSdkPhoneActivity extends SdkActivity {

    private PromptDialog networkDialog;
    private ProgressDialog2 progressDialog;

    @Override
    protected void onNetworkDisconnected() {
        // The connectivity check is repeated here, so the prompt appears only if the device is
        // offline at this moment.
        if (!NetInfoUtils.isConnected(this)) {
            if (networkDialog == null) {
                networkDialog = new PromptDialog(this);
            }
            networkDialog.show();
        }
    }

    @Override
    protected void onNetworkConnected() {
        if (networkDialog != null) {
            networkDialog.dismiss();
            // Cleared so the next disconnect builds a fresh dialog.
            networkDialog = null;
        }
    }

    @Override
    protected void initData() {
        // Shown only while resumed; releaseResources dismisses it but keeps the instance.
        if (isResumed) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog2(this);
            }
            progressDialog.show();
        }
    }

    @Override
    protected void releaseResources() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
