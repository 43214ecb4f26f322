/*
 * Callback that each request method hands to its request object through setListener.
 */
package com.gartera.request;

import com.gartera.bean.response.LicListenerResponse;

public interface ResponseCallback {
    void onResponse(LicListenerResponse response);
}
