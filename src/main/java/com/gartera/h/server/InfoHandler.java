/*
 * Serves the shared downloader's multi-source info as JSON in a plain-text response with open CORS
 * and no caching, or "{}" when no downloader is set.
 */
package com.gartera.h.server;

import android.content.Context;

import com.gartera.download.MultiSourceDownloader;
import com.gartera.util2.JsonUtil;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.l;

public class InfoHandler extends HttpHandler {

    /**
     * Static, so every instance reads the same downloader; whoever owns it has to set it, and
     * while it is null responses are "{}".
     */
    public static MultiSourceDownloader infoSource;

    public InfoHandler(Context context) {
        super(context);
    }

    @Override
    public Response handleRequest(l session) {
        String info = "{}";
        if (infoSource != null) {
            info = JsonUtil.toJson(infoSource.getMultiInfo());
        }
        Response response = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, NanoHTTPD.MIME_PLAINTEXT, info);
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.addHeader("Cache-Control", "no-cache");
        response.addHeader("Content-Length", "" + info.length());
        return response;
    }
}
