/*
 * Validates a phone-based form and, when every check passes, sends a password reset request with
 * the area code, phone, password and verification code. Success saves the current account and
 * notifies a weakly held callback. Every failing check is gathered into one list for the callback.
 */
package com.gartera.presenter;

import android.text.TextUtils;

import com.gartera.bean.response.LicListenerResponse;
import com.gartera.callback.SourceContract.SourceCallback;
import com.gartera.request.CommonRequest;
import com.gartera.sdk.R;
import com.gartera.util2.AccountUtil;
import com.gartera.util2.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RegisterPresenter2 extends BasePresenter {

    private WeakReference<SourceCallback> viewRef;

    public RegisterPresenter2(SourceCallback callback){
        viewRef = new WeakReference<>(callback);
    }

    public void register(String areaCode, String phone, String password, String confirmPassword, String validCode) {
        List<Integer> errorList = new ArrayList<>();
        if(TextUtils.isEmpty(areaCode)){
            errorList.add(R.string.code_area_code_can_not_empty);
        }
        if (TextUtils.isEmpty(phone)) {
            errorList.add(R.string.settings_register_phone_can_not_empty);
        }else {
            if(!StringUtil.isValidPhone(phone)){
                errorList.add(R.string.code_phone_format_error);
            }
        }
        if (TextUtils.isEmpty(validCode)) {
            errorList.add(R.string.code_verification_code_can_not_empty);
        }
        if (TextUtils.isEmpty(password)) {
            errorList.add(R.string.code_password_empty);
        } else if (password.length() != 8) {
            errorList.add(R.string.settings_password_old);
        } else if (!password.equals(confirmPassword)) {
            errorList.add(R.string.code_password_not_same);
        }
        // The confirmation is checked on its own, so "abc12345" with "abc1234" yields two
        // messages: a mismatch and a wrong confirmation length.
        if (TextUtils.isEmpty(confirmPassword)) {
            errorList.add(R.string.global_change_password_confirm);
        } else if (confirmPassword.length() != 8) {
            errorList.add(R.string.settings_password_new);
        }
        if(errorList.size() > 0) {
            if(viewRef.get() != null){
                viewRef.get().showErrors(errorList);
            }
        }else {
            if(viewRef.get() != null){
                viewRef.get().setLoading(true);
            }
            // The confirmation is only validated and is not sent.
            String requestId = CommonRequest.getInstance().resetPassword(areaCode, phone, password, validCode, this);
            addTaskId(requestId);
        }
    }

    @Override
    public void onTaskSuccess(String taskId, LicListenerResponse response) {
        // The task id is not checked, and the account is saved even if the callback has been
        // collected.
        AccountUtil.saveCurrentAccount();
        if(viewRef.get() != null){
            viewRef.get().onRetry();
            viewRef.get().setLoading(false);
        }
    }

    @Override
    public void onTaskError(String taskId, int errorCode, LicListenerResponse errorResponse) {
        if(viewRef.get() != null){
            viewRef.get().onIndexChanged(errorCode);
            viewRef.get().setLoading(false);
        }
    }
}
