/*
 * Drives phone registration, verification-code checks and the user package query for one weakly
 * held callback. Each public request method first validates its input locally and reports any
 * error string ids through onIdsLoaded. If validation passes, it raises the busy flag and keeps
 * the returned task id. The reply handlers lower the flag and compare the reply's task id with the
 * three stored ids to pick the callback method. When the callback has been collected, replies are
 * ignored entirely, including the token update after registration.
 */
package com.gartera.i.request;

import android.text.TextUtils;

import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.PackageTokenResponse;
import com.gartera.bean.response.UserPackageResponse;
import com.gartera.bean.response.VerificationCodeResponse;
import com.gartera.callback.UserPackageContract;
import com.gartera.presenter.BasePresenter;
import com.gartera.request.CommonRequest;
import com.gartera.sdk.R;
import com.gartera.util2.AccountUtil;
import com.gartera.util2.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AccountPresenter  extends BasePresenter {

    /**
     * Weak so the presenter does not keep the view alive; each use calls get() and checks for
     * null.
     */
    private WeakReference<UserPackageContract.UserPackageCallback> callback = null;
    /**
     * The latest id of each request kind. A newer request of the same kind replaces it, so a reply
     * to the older one matches none of the branches and is dropped.
     */
    private String packageRequestId, registerRequestId, verificationRequestId;

    public AccountPresenter(UserPackageContract.UserPackageCallback callback) {
        this.callback = new WeakReference<>(callback);
    }

    public void requestUserPackage() {
        if (callback.get() != null) {
            callback.get().onFlagChanged(true);
        }
        packageRequestId = CommonRequest.getInstance().getPackage(this);
        addTaskId(packageRequestId);
    }

    @Override
    public void onTaskSuccess(String taskId, LicListenerResponse response) {
        UserPackageContract.UserPackageCallback backCallback = callback.get();
        if (null != backCallback) {
            backCallback.onFlagChanged(false);
            if (taskId.equals(registerRequestId)) {
                // The returned package token is set on CommonRequest before the account is saved,
                // then the view is told through onLoading.
                PackageTokenResponse data = response.getDataObject(PackageTokenResponse.class);
                // 设置token,并且保存账户信息
                CommonRequest.getInstance().setToken(data.getPackageToken());
                AccountUtil.saveCurrentAccount();
                backCallback.onLoading();
            } else if (taskId.equals(verificationRequestId)) {
                VerificationCodeResponse data = response.getDataObject(VerificationCodeResponse.class);
                backCallback.onFlagChanged(false);
                backCallback.onMessage(data.getCode());
            } else if (taskId.equals(packageRequestId)) {
                backCallback.onPackageLoaded(response.getDataObject(UserPackageResponse.class));
            }
        }
    }

    @Override
    public void onTaskError(String taskId, int rspCode, LicListenerResponse response) {
        UserPackageContract.UserPackageCallback backCallback = callback.get();
        if (backCallback != null) {
            backCallback.onFlagChanged(false);
            // Errors hand the raw response code to the callback, while a failed package query
            // reports a null response instead.
            if (taskId.equals(registerRequestId)) {
                backCallback.onPackageChosen(rspCode);
            } else if (taskId.equals(verificationRequestId)) {
                backCallback.onIndexChanged(rspCode);
            } else if (taskId.equals(packageRequestId)) {
                backCallback.onPackageLoaded((UserPackageResponse) null);
            }
        }
    }


    public void requestVerificationCode(String areaCode, String mobile, String verificationCode) {
        // All checks run and every failure is collected, so one call can report several. Example:
        // an empty area code together with mobile "abc" yields the area-code error and the
        // phone-format error.
        List<Integer> errors = new ArrayList<>();
        if (TextUtils.isEmpty(areaCode)) {
            errors.add(R.string.code_area_code_can_not_empty);
        }
        if (TextUtils.isEmpty(mobile)) {
            errors.add(R.string.settings_register_phone_can_not_empty);
        } else if (!StringUtil.isValidPhone(mobile)) {
            errors.add(R.string.code_phone_format_error);
        }

        if (TextUtils.isEmpty(verificationCode)) {
            errors.add(R.string.code_verification_code_can_not_empty);
        }
        if (errors.size() > 0) {
            if (callback.get() != null) {
                callback.get().onIdsLoaded(errors);
            }
        } else {
            if (callback.get() != null) {
                callback.get().onFlagChanged(true);
            }
            verificationRequestId = CommonRequest.getInstance().validateCode(areaCode, mobile, verificationCode, 1, this);
            addTaskId(verificationRequestId);
        }

    }

    public void register(String mobile, String areaCode, String password, String packageId, String verificationCode) {
        List<Integer> errors = new ArrayList<>();
        // Only the password is checked here. Example: "1234567" has 7 characters and is rejected
        // with settings_password_new, while an 8-character password passes.
        if (TextUtils.isEmpty(password)) {
            errors.add(R.string.code_password_empty);
        } else if (password.length() < 8) {
            errors.add(R.string.settings_password_new);
        }
        if (errors.size() > 0) {
            if (callback.get() != null) {
                callback.get().onIdsLoaded(errors);
            }
        } else {
            if (callback.get() != null) {
                callback.get().onFlagChanged(true);
            }
            // The verification code is passed before the package id, the reverse of this method's
            // parameter order.
            registerRequestId = CommonRequest.getInstance().registerByPhone(mobile, areaCode, password, verificationCode, packageId, this);
            addTaskId(registerRequestId);
        }
    }

}
