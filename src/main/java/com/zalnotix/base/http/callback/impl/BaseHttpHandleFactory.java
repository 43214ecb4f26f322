/*
 * Abstract factory base that keeps the request and its DataEngine, so each handle a subclass
 * creates for GET, POST or upload is built from the same pair.
 */
package com.zalnotix.base.http.callback.impl;

import com.zalnotix.base.http.callback.HttpHandleFactory;
import com.zalnotix.base.http.request.HttpRequest;
import com.zalnotix.base.http.request.engine.DataEngine;

public abstract class BaseHttpHandleFactory implements HttpHandleFactory {

    protected HttpRequest observer;
    protected DataEngine config;

    public BaseHttpHandleFactory(HttpRequest observer, DataEngine config) {
        this.observer = observer;
        this.config = config;
    }
}
