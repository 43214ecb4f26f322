/*
 * Receives a request's outcome, keyed by its id: data, or error code and error.
 */
package com.zalnotix.base.http.callback;

import com.zalnotix.base.http.request.error.HttpError;

public interface HttpObserver {

    void onHttpSuccess(String id, Object data);

    void onHttpError(String id, int errorCode, HttpError error);
}
