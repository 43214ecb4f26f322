/*
 * Answers any request with a plain-text "Error" body and status 200, allowing all origins and
 * turning off caching; the session is not read.
 */
package com.gartera.h.server;

import android.content.Context;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.l;

public class ErrorHandler extends HttpHandler {

    public ErrorHandler(Context context) {
        super(context);
    }

    @Override
    public Response handleRequest(l session) {
        String info = "Error";
        Response response = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, NanoHTTPD.MIME_PLAINTEXT, info);
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.addHeader("Cache-Control", "no-cache");
        // The length is the character count, which matches the byte count for this ASCII body.
        response.addHeader("Content-Length", "" + info.length());
        return response;
    }
}
