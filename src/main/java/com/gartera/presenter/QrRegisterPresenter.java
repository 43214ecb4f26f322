/*
 * Registers an account from a QR code type and key. On a successful reply it stores the returned
 * user id and password in Session with account type 3, persists the current account, then notifies
 * a weakly held callback. Only the reply whose id matches the latest register request is handled,
 * and a new register call replaces the stored id.
 */
package com.gartera.presenter;

import com.gartera.Session;
import com.gartera.bean.data.QrRegisterData;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.QrCodeRegisterResponse;
import com.gartera.callback.QrRegisterCallback;
import com.gartera.request.CommonRequest;
import com.gartera.util2.AccountUtil;

import java.lang.ref.WeakReference;

public class QrRegisterPresenter extends BasePresenter {

    /**
     * Id of the most recent register request; replies carrying other ids are ignored.
     */
    private String requestId;
    private WeakReference<QrRegisterCallback> viewRef;

    public QrRegisterPresenter(QrRegisterCallback callback) {
        viewRef = new WeakReference<>(callback);
    }

    public void register(String type, String key) {
        QrRegisterData registerData = new QrRegisterData(type, key);
        QrRegisterCallback callback = viewRef.get();
        if (callback != null) {
            callback.setLoading(true);
        }
        requestId = CommonRequest.getInstance().registerByQrCode(registerData, this);
    }

    @Override
    public void onTaskSuccess(String requestId, LicListenerResponse response) {
        // A null stored id never matches, so nothing is handled before register has run.
        if (requestId.equals(this.requestId)) {
            QrRegisterCallback callback = viewRef.get();
            if (callback != null) {
                callback.setLoading(false);
            }
            if (response.isSuccess()) {
                QrCodeRegisterResponse registerResponse = response.getDataObject(QrCodeRegisterResponse.class);
                //保存账号信息
                Session session = Session.getInstance();
                // Session is updated and saved before the callback runs, so the callback already
                // sees the new account, and this happens even if the callback has been collected.
                session.setUserId(registerResponse.getUserId());
                session.setPassword(registerResponse.getPassword());
                session.setAccountType(3);
                AccountUtil.saveCurrentAccount();

                if (callback != null) {
                    callback.onRegisterSuccess(registerResponse);
                }
            } else {
                // Server-reported failures pass the response code, and transport failures in
                // onTaskError pass the error code, both through onRegisterError.
                if (callback != null) {
                    callback.onRegisterError(response.getCode());
                }
            }
        }
    }

    @Override
    public void onTaskError(String requestId, int errorCode, LicListenerResponse errorResponse) {
        if (requestId.equals(this.requestId)) {
            QrRegisterCallback callback = viewRef.get();
            if (callback != null) {
                callback.setLoading(false);
                callback.onRegisterError(errorCode);
            }
        }
    }
}
