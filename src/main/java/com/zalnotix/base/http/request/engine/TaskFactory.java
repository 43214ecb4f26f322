/*
 * Maps the factory's three handle kinds onto this engine's tasks: get runs a live OkHttp request
 * through NetworkTask, post returns the RequestExecutor that executeSync uses, and upload returns
 * an AssertTask that serves a canned response.
 */
package com.zalnotix.base.http.request.engine;

import com.zalnotix.base.http.callback.HttpRequestHandle;
import com.zalnotix.base.http.callback.impl.BaseHttpHandleFactory;
import com.zalnotix.base.http.request.HttpRequest;

public class TaskFactory extends BaseHttpHandleFactory {
    public TaskFactory(HttpRequest observer, DataEngine config) {
        super(observer, config);
    }

    @Override
    public HttpRequestHandle createGetHandle() {
        return new NetworkTask(observer, config);
    }

    @Override
    public HttpRequestHandle createPostHandle() {
        return new RequestExecutor(observer, config);
    }

    @Override
    public HttpRequestHandle createUploadHandle() {
        return new AssertTask(observer, config);
    }
}
