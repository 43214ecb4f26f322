/*
 * Handle to one request that can be cancelled, released and asked for its response.
 */
package com.zalnotix.base.http.callback;

import com.zalnotix.base.http.request.result.SimpleHttpResponse;

public interface HttpRequestHandle {

    void cancel();

    void release();

    SimpleHttpResponse getResponse();
}
