/*
 * Validates an area code and phone number, then asks the server to send a verification code of the
 * type given at construction. On success it starts a 120-second countdown that reports the
 * remaining seconds to a weakly held callback once a second. The presenter is itself the Runnable
 * posted to a main-looper Handler, and run re-posts itself until the count reaches zero. If the
 * callback is lost, the countdown stops and the Handler is dropped.
 */
package com.gartera.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gartera.bean.response.LicListenerResponse;
import com.gartera.callback.PlayerPageContract.PlayerPageCallback;
import com.gartera.request.CommonRequest;
import com.gartera.sdk.R;
import com.gartera.util2.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CountdownPresenter extends BasePresenter implements Runnable {

    private WeakReference<PlayerPageCallback> viewRef;
    /**
     * Seconds still to report; startCountdown resets it to 120 and each tick decrements it after
     * reporting.
     */
    private int secondsLeft = 120;
    /**
     * Created lazily on the main looper so every tick runs on the UI thread; it is null again
     * after stopCountdown.
     */
    private Handler handler;
    private int codeType;

    public CountdownPresenter(PlayerPageCallback callback, int codeType){
        viewRef = new WeakReference<>(callback);
        this.codeType = codeType;
    }

    public void requestCode(String areaCode, String phone) {
        // All failing checks are collected so the callback can show several messages at once; for
        // example, an empty area code plus a malformed phone gives two entries.
        List<Integer> errorList = new ArrayList<>();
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
            String requestId = CommonRequest.getInstance().sendVerificationCode(areaCode, phone, codeType, this);
            addTaskId(requestId);
        }
    }

    public void startCountdown(){
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        secondsLeft = 120;
        // Clearing queued ticks first keeps a restart from running two tick chains side by side.
        handler.removeCallbacksAndMessages(null);
        handler.post(this);
    }

    public void stopCountdown(){
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onTaskSuccess(String taskId, LicListenerResponse response) {
        if(viewRef.get() != null){
            viewRef.get().setLoading(false);
            viewRef.get().onBack();
            // The countdown starts only while the callback exists, since run would stop it on the
            // first tick otherwise.
            startCountdown();
        }
    }

    @Override
    public void onTaskError(String taskId, int errorCode, LicListenerResponse errorResponse) {
        if(viewRef.get() != null){
            viewRef.get().setLoading(false);
            viewRef.get().onFocusChanged(errorCode);
        }
    }

    @Override
    public void run() {
        if (viewRef.get() != null) {
            // For example, the first tick shows 120 and then drops the count to 119; the tick that
            // shows 0 does not re-post, so 121 values from 120 down to 0 are reported.
            viewRef.get().onPageChanged(secondsLeft);
            if (secondsLeft > 0) {
                // Removing before posting keeps at most one pending tick.
                handler.removeCallbacks(this);
                handler.postDelayed(this, 1000);
                secondsLeft--;
            }
        } else {
            stopCountdown();
        }
    }
}
