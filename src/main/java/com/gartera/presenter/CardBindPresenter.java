/*
 * Sends a card number to the server for a QR code and turns the reply into loading, success or
 * error calls on a weakly held callback. The id returned by bindCard is kept so that only replies
 * to the latest request reach the callback. A second bindCard call replaces the id, after which
 * the earlier reply is ignored.
 */
package com.gartera.presenter;

import com.gartera.bean.data.CardData;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.QRBindResponse;
import com.gartera.callback.QrBindCallback;
import com.gartera.request.CommonRequest;

import java.lang.ref.WeakReference;

public class CardBindPresenter extends BasePresenter {

    /**
     * Id of the most recent bindCard request; replies carrying any other id are dropped.
     */
    private String requestId;
    private WeakReference<QrBindCallback> viewRef;

    public CardBindPresenter(QrBindCallback callback) {
        viewRef = new WeakReference<>(callback);
    }

    public void bindCard(String cardNum) {
        CardData cardData = new CardData(cardNum);
        QrBindCallback callback = viewRef.get();
        if (callback != null) {
            callback.setLoading(true);
        }
        requestId = CommonRequest.getInstance().getCardQrCode(cardData, this);
    }

    @Override
    public void onTaskSuccess(String requestId, LicListenerResponse response) {
        // A null stored id never matches, so no reply is handled before bindCard has run.
        if (requestId.equals(this.requestId)) {
            QrBindCallback callback = viewRef.get();
            if (callback != null) {
                callback.setLoading(false);
            }
            // A delivered reply can still report failure; its code goes to onBindError, the same
            // method that transport failures reach in onTaskError.
            if (response.isSuccess()) {
                QRBindResponse bindResponse = response.getDataObject(QRBindResponse.class);
                if (callback != null) {
                    callback.onBindSuccess(bindResponse);
                }
            } else {
                if (callback != null) {
                    callback.onBindError(response.getCode());
                }
            }
        }
    }

    @Override
    public void onTaskError(String requestId, int errorCode, LicListenerResponse errorResponse) {
        // Loading is cleared only when the callback still exists, because both calls need it.
        if (requestId.equals(this.requestId)) {
            QrBindCallback callback = viewRef.get();
            if (callback != null) {
                callback.setLoading(false);
                callback.onBindError(errorCode);
            }
        }
    }

}
