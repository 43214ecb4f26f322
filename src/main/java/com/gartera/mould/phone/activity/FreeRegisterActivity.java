/*
 * Registers without credentials, using only the device id, as soon as the screen opens. It shows
 * progress until CommonRequest calls back. On success, or on a code that ErrorMessages accepts,
 * the current account is saved and login opens. On any other response the Session is reset, the
 * error is toasted and the screen closes. This activity sets no layout of its own.
 */
package com.gartera.mould.phone.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.gartera.Session;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.request.CommonRequest;
import com.gartera.request.ResponseCallback;
import com.gartera.util.intent.IntentUtil;
import com.gartera.util2.AccountUtil;
import com.gartera.util2.DeviceInfo;
import com.gartera.util2.ErrorMessages;
import com.gartera.mould.phone.R;

/**
 * 免登录注册
 */

public class FreeRegisterActivity extends PhoneBaseActivity implements ResponseCallback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onShowProgress();
        CommonRequest.getInstance().freeRegister(DeviceInfo.getInstance().getDeviceId(this), this);
    }

    @Override
    public void onResponse(LicListenerResponse response) {
        onHideProgress();
        // A code that ErrorMessages.isAcceptableCode accepts is handled exactly like success.
        if (response.isSuccess() || ErrorMessages.isAcceptableCode(response.getCode())) {
            AccountUtil.saveCurrentAccount();
            IntentUtil.gotoLogin(this, true);
        } else {
            // Session state is cleared before the error is shown and the screen closes.
            Session.getInstance().reset();
            Toast.makeText(this, ErrorMessages.getMessage(this, response.getCode()), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @NonNull
    @Override
    protected String getPageName() {
        return getString(R.string.activity_phone_login_free);
    }
}
