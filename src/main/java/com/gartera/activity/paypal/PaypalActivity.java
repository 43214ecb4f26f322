/*
 * A payment page that only inflates its layout; its result, progress and network callbacks do
 * nothing, and the page reports the fixed name "支付".
 */
package com.gartera.activity.paypal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.gartera.activity.GarteraActivity;
import com.gartera.common.R;

public class PaypalActivity extends GarteraActivity {


    /**
     * Results from any launched activity are dropped, and super is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal);


    }

    @Override
    protected void onShowProgress() {

    }

    @Override
    protected void onHideProgress() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @NonNull
    @Override
    protected String getPageName() {
        // Fixed name for this page, meaning "payment".
        return "支付";
    }

    @Override
    protected void onNetworkConnected() {

    }

    @Override
    protected void onNetworkDisconnected() {

    }
}
