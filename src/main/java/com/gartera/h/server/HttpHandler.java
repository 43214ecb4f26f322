/*
 * Abstract base for NanoHTTPD request handlers; each subclass turns a session into a Response and
 * keeps the Context it was given.
 */
package com.gartera.h.server;

import android.content.Context;

import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.l;

public abstract class HttpHandler {

    private Context context;

    public HttpHandler(Context context) {
        this.context = context;
    }

    public abstract Response handleRequest(l session);
}
