/*
 * Validates a lock-password change locally and sends it to the server only when every check
 * passes. Otherwise the view gets the list of string resource IDs for the failures.
 */
package com.gartera.presenter;

import android.text.TextUtils;

import com.gartera.bean.response.LicListenerResponse;
import com.gartera.callback.SubscribeContract.SubscribeCallback;
import com.gartera.request.CommonRequest;
import com.gartera.sdk.R;

import java.util.ArrayList;

public class LockPasswordPresenter extends BasePresenter {

    private SubscribeCallback view;

    public LockPasswordPresenter(SubscribeCallback view) {
        this.view = view;
    }

    public void changePassword(String oldPassword, String newPassword, String confirm) {
        // Each of the three fields must be non-empty and exactly 6 characters. The length message
        // can be added more than once: three 5-character inputs give three copies of
        // lock_password_not_six.
        ArrayList<Integer> errors = new ArrayList<>();
        if (TextUtils.isEmpty(oldPassword))
            errors.add(R.string.code_old_password_empty);
        else if (oldPassword.length() != 6)
            errors.add(R.string.lock_password_not_six);

        if (TextUtils.isEmpty(newPassword))
            errors.add(R.string.lock_unlock_new_password_empty);
        else if (newPassword.length() != 6)
            errors.add(R.string.lock_password_not_six);

        if (TextUtils.isEmpty(confirm))
            errors.add(R.string.global_change_password_confirm_with_punctuate);
        else if (confirm.length() != 6)
            errors.add(R.string.lock_password_not_six);
        // The mismatch is checked only when no other error was found, which also guarantees that
        // newPassword is non-null here.
        if (errors.size() == 0 && !newPassword.equals(confirm))
            errors.add(R.string.code_password_not_same);
        if (errors.size() > 0) {
            if (null != this.view)
                this.view.onIdsLoaded(errors);
        } else {
            CommonRequest.getInstance().updateLockPassword(oldPassword, newPassword, this);
        }
    }

    @Override
    public void onTaskSuccess(String task, LicListenerResponse response) {
        if (null != view)
            view.onLoading();
    }

    @Override
    public void onTaskError(String task, int code, LicListenerResponse response) {
        if (null != view)
            view.onCodeReceived(code);
    }
}
