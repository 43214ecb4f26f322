package com.gartera.callback;

import com.gartera.bean.response.QRBindResponse;

/**
 * Callback for QR-code bind responses.
 */
public interface QrBindCallback extends BaseCallback {

    /**
     * Called when QR-code bind succeeds.
     *
     * @param response bind response
     */
    void onBindSuccess(QRBindResponse response);

    /**
     * Called when QR-code bind fails.
     *
     * @param code error code
     */
    void onBindError(int code);
}
