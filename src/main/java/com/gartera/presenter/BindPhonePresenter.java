/*
 * Validates the area code, phone number and verification code, then sends a bind-mobile request
 * for the current Session account and reports the result to a weakly held playback callback. Every
 * validation failure is collected, so one call can report up to three message ids at once. Only
 * replies carrying the id of the newest request reach the view. The busy flag is raised before
 * sending and lowered on any matching reply.
 */
package com.gartera.presenter;

import android.text.TextUtils;

import com.gartera.Session;
import com.gartera.bean.data.BindPhoneData;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.callback.PlaybackCallback;
import com.gartera.request.CommonRequest;
import com.gartera.sdk.R;
import com.gartera.util2.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 绑定手机
 */
public class BindPhonePresenter extends BasePresenter {
    private WeakReference<PlaybackCallback> viewRef;
    private String requestId;

    public BindPhonePresenter(PlaybackCallback listener) {
        viewRef = new WeakReference<>(listener);
    }

    public void bindPhone(String code, String phone, String verifyCode) {
        List<Integer> ids = new ArrayList<>();
        if (TextUtils.isEmpty(code)) {
            ids.add(R.string.code_area_code_can_not_empty);
        }
        if (TextUtils.isEmpty(phone)) {
            ids.add(R.string.settings_register_phone_can_not_empty);
        } else if (!StringUtil.isPhoneNumber(phone)) {
            ids.add(R.string.code_phone_format_error);
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ids.add(R.string.code_verification_code_can_not_empty);
        }

        if (ids.size() > 0) {
            PlaybackCallback listener = viewRef.get();
            if (listener != null) {
                listener.onIdsLoaded(ids);
            }
        } else {
            PlaybackCallback listener = viewRef.get();
            if (listener != null) {
                listener.onFlagChanged(true);
            }
            BindPhoneData data = new BindPhoneData();
            data.setAreaCode(code);
            data.setPhone(phone);
            data.setCode(verifyCode);
            // The user id comes from the Session singleton, not from the caller.
            data.setUserId(Session.getInstance().getAccount());
            requestId = CommonRequest.getInstance().bindMobile(data, this);
        }
    }

    @Override
    public void onTaskSuccess(String taskId, LicListenerResponse bean) {
        if (taskId.equals(requestId)) {
            PlaybackCallback listener = viewRef.get();
            if (listener != null) {
                listener.onFlagChanged(false);
                // Success is reported through onRetry; both a refused reply and a request failure
                // go to onIndexChanged with a code.
                if (bean.isSuccess()) {
                    listener.onRetry();
                } else {
                    listener.onIndexChanged(bean.getCode());
                }
            }
        }
    }

    @Override
    public void onTaskError(String taskId, int code, LicListenerResponse bean) {
        if (taskId.equals(requestId)) {
            PlaybackCallback listener = viewRef.get();
            if (listener != null) {
                listener.onFlagChanged(false);
                listener.onIndexChanged(code);
            }
        }
    }

}
