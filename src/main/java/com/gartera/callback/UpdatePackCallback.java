package com.gartera.callback;

import com.gartera.bean.response.UpdatePackResponse;

/**
 * Callback for update-pack responses.
 */
public interface UpdatePackCallback extends BaseCallback {

    /**
     * Called when the update request succeeds.
     *
     * @param response update response
     */
    void onUpdateSuccess(UpdatePackResponse response);

    /**
     * Called when the update request fails.
     *
     * @param code error code
     */
    void onUpdateError(int code);
}
