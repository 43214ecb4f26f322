/*
 * Validates an area code, phone and verification code, then sends them to the server with type 2.
 * On success it stores the returned code through CommonRequest.setUserId and the area code and
 * phone in Session, then calls onPlay on a weakly held callback. Replies are routed by comparing
 * the task id with the send request id and with checkRequestId, and a success of the latter saves
 * the current account.
 */
package com.gartera.presenter;

import android.text.TextUtils;

import com.gartera.Session;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.VerificationCodeResponse;
import com.gartera.callback.PlayerControlContract.PlayerControlCallback;
import com.gartera.request.CommonRequest;
import com.gartera.sdk.R;
import com.gartera.util2.AccountUtil;
import com.gartera.util2.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VerificationCodePresenter extends BasePresenter {

    private String sentRequestId;
    private String checkRequestId;
    private WeakReference<PlayerControlCallback> viewRef;
    /**
     * Both start empty; onTaskSuccess skips the Session update for any of them that is still
     * empty.
     */
    private String areaCode = "";
    private String phone = "";

    public VerificationCodePresenter(PlayerControlCallback callback){
        viewRef = new WeakReference<>(callback);
    }

    public void sendCode(String areaCode, String phone, String verificationCode) {
        // Stored before validation, so even a rejected attempt overwrites the previous values.
        this.areaCode = areaCode;
        this.phone = phone;
        List<Integer> errorList = new ArrayList<>();
        // The verification code is checked first, so its message comes first in the list.
        if (TextUtils.isEmpty(verificationCode)) {
            errorList.add(R.string.code_verification_code_can_not_empty);
        }
        if(TextUtils.isEmpty(areaCode)){
            errorList.add(R.string.code_area_code_can_not_empty);
        }
        if(TextUtils.isEmpty(phone)){
            errorList.add(R.string.settings_register_phone_can_not_empty);
        }else if(!StringUtil.isValidPhone(phone)){
            errorList.add(R.string.code_phone_format_error);
        }
        if(errorList.size() > 0) {
            if(viewRef.get() != null){
                viewRef.get().showErrors(errorList);
            }
        }else {
            if(viewRef.get() != null){
                viewRef.get().setLoading(true);
            }
            sentRequestId = CommonRequest.getInstance().sendVerificationCode(areaCode, phone, verificationCode, 2, this);
            addTaskId(sentRequestId);
        }
    }

    @Override
    public void onTaskSuccess(String taskId, LicListenerResponse response) {
        // Once the callback is gone nothing is stored, including the code returned by the server.
        if(viewRef.get() != null){
            viewRef.get().setLoading(false);
            if(taskId.equals(sentRequestId)){
                VerificationCodeResponse response1 = response.getDataObject(VerificationCodeResponse.class);
                if(response1 != null){
                    CommonRequest.getInstance().setUserId(response1.getCode());
                }
                if(!areaCode.equals("")){
                    Session.getInstance().setAreaCodeNum(areaCode);
                }
                if(!phone.equals("")){
                    Session.getInstance().setUserId(phone);
                }
                viewRef.get().onPlay();
            }else if(taskId.equals(checkRequestId)){
                AccountUtil.saveCurrentAccount();
                viewRef.get().onPause2();
            }
        }
    }

    @Override
    public void onTaskError(String taskId, int errorCode, LicListenerResponse errorResponse) {
        if(viewRef.get() != null){
            viewRef.get().setLoading(false);
            // Send failures go to onSeekTo and check failures to onVolumeChanged; any other task
            // id only clears loading.
            if(taskId.equals(sentRequestId)){
                viewRef.get().onSeekTo(errorCode);
            }else if(taskId.equals(checkRequestId)){
                viewRef.get().onVolumeChanged(errorCode);
            }
        }
    }
}
