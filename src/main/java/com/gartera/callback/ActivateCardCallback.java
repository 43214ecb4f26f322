package com.gartera.callback;

import com.gartera.bean.response.ActivateCardResponse;

/**
 * Callback for card-activation responses.
 */
public interface ActivateCardCallback extends BaseCallback {

    /**
     * Called when card activation succeeds.
     *
     * @param response activation response
     */
    void onActivateSuccess(ActivateCardResponse response);

    /**
     * Called when card activation fails.
     *
     * @param code error code
     */
    void onActivateError(int code);
}
