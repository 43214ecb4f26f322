/*
 * Default observer that only logs through Logger.debug: success logs the task id, body and current
 * thread id, errors log the id, code and error, and nothing else is done with the result.
 */
package com.zalnotix.base.http.callback.impl;

import com.lordara.base.debug.logger.Logger;
import com.zalnotix.base.http.callback.HttpObserver;
import com.zalnotix.base.http.request.error.HttpError;

public class SimpleHttpObserver implements HttpObserver {
    @Override
    public void onHttpSuccess(String id, Object data) {
        // The thread id shows which thread delivered the success callback.
        Logger.debug("SimpleHttpObserver",
                "taskId = " + id + " | body = " + data
                        + " | current thread = " + Thread.currentThread().getId());
    }

    @Override
    public void onHttpError(String id, int errorCode, HttpError error) {
        Logger.debug("SimpleHttpObserver", "taskId = " + id + " | code = " + errorCode + " | error = " + error);
    }
}
