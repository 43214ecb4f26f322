/*
 * Factory for request handles for GET, POST and upload calls.
 */
package com.zalnotix.base.http.callback;

public interface HttpHandleFactory {

    HttpRequestHandle createGetHandle();

    HttpRequestHandle createPostHandle();

    HttpRequestHandle createUploadHandle();
}
