/*
 * Validates a phone registration form and, when it passes, sends a register-by-code request,
 * showing a loading flag until the result arrives. Errors go back to the view as a list of string
 * resource IDs. The view is held weakly, so each callback checks that it is still alive.
 */
package com.gartera.presenter;

import android.text.TextUtils;

import com.gartera.bean.data.ForceBindQRCodeData;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.callback.FavoriteCallback;
import com.gartera.request.CommonRequest;
import com.gartera.sdk.R;
import com.gartera.util2.AccountUtil;
import com.gartera.util2.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RegisterPresenter extends BasePresenter {

    private String registerTaskId;
    private WeakReference<FavoriteCallback> view;

    public RegisterPresenter(FavoriteCallback view) {
        this.view = new WeakReference<>(view);
    }

    public void register(String areaCode, String phone, String verificationCode, String again, String password, String email) {
        // All fields are checked independently, so one call can report several problems. again is
        // not validated here and is passed through to the request as given.
        List<Integer> errors = new ArrayList<>();
        if (TextUtils.isEmpty(areaCode))
            errors.add(R.string.code_area_code_can_not_empty);
        if (TextUtils.isEmpty(phone))
            errors.add(R.string.settings_register_phone_can_not_empty);
        else if (!StringUtil.isValidPhone(phone))
            errors.add(R.string.code_phone_format_error);
        if (TextUtils.isEmpty(verificationCode))
            errors.add(R.string.code_verification_code_can_not_empty);
        if (TextUtils.isEmpty(password))
            errors.add(R.string.code_password_empty);
        else if (password.length() < 8)
            errors.add(R.string.settings_password_new);
        if (TextUtils.isEmpty(email))
            errors.add(R.string.code_email_empty);
        else if (!StringUtil.isValidEmail(email))
            errors.add(R.string.code_email_error);
        if (errors.size() > 0) {
            FavoriteCallback view = this.view.get();
            if (null != view)
                view.onIdsLoaded(errors);
        } else {
            FavoriteCallback view = this.view.get();
            if (null != view)
                view.onFlagChanged(true);
            // The argument order differs from this method's parameters: the data object takes
            // password before again and verificationCode.
            ForceBindQRCodeData codeData = new ForceBindQRCodeData(areaCode, phone, password, again, verificationCode, email);
            registerTaskId = CommonRequest.getInstance().registerByCode(codeData, this);
        }
    }

    @Override
    public void onTaskSuccess(String task, LicListenerResponse response) {
        // Only the register task is handled, and responses for any other ID are ignored. On
        // success, the current account is saved before the view is told through onRetry.
        if (task.equals(registerTaskId)) {
            FavoriteCallback view = this.view.get();
            if (null != view) {
                view.onFlagChanged(false);
                if (response.isSuccess()) {
                    AccountUtil.saveCurrentAccount();
                    view.onRetry();
                } else//绑定失败
                    view.onIndexChanged(response.getCode());
            }
        }
    }

    @Override
    public void onTaskError(String task, int code, LicListenerResponse data) {
        // On error, the loading flag is cleared and the code goes to onIndexChanged.
        if (task.equals(registerTaskId)) {
            FavoriteCallback view = this.view.get();
            if (null != view) {
                view.onFlagChanged(false);
                view.onIndexChanged(code);
            }
        }
    }
}
