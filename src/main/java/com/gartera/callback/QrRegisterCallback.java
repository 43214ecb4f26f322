package com.gartera.callback;

import com.gartera.bean.response.QrCodeRegisterResponse;

/**
 * Callback for QR-code registration responses.
 */
public interface QrRegisterCallback extends BaseCallback {

    /**
     * Called when QR-code registration succeeds.
     *
     * @param response registration response
     */
    void onRegisterSuccess(QrCodeRegisterResponse response);

    /**
     * Called when QR-code registration fails.
     *
     * @param code error code
     */
    void onRegisterError(int code);
}
