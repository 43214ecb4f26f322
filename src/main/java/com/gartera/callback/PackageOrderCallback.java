package com.gartera.callback;

import com.gartera.bean.response.v2.PackageOrderResponse;

/**
 * Callback for package-order responses.
 */
public interface PackageOrderCallback {

    /**
     * Called when the order is created.
     *
     * @param response order response
     */
    void onOrderCreated(PackageOrderResponse response);

    /**
     * Called when order creation fails.
     *
     * @param code error code
     */
    void onOrderError(int code);
}
