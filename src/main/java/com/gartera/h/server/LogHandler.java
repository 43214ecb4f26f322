/*
 * Returns every record held by the ReportManager singleton as plain text, one record per line
 * ending in CRLF, with open CORS and no caching.
 */
package com.gartera.h.server;

import android.content.Context;

import com.gartera.manager.ReportManager;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.l;

import java.util.List;

public class LogHandler extends HttpHandler {
    private ReportManager logger;

    public LogHandler(Context context) {
        super(context);
        // The singleton is fetched once here, and its records are read again on each request.
        logger = ReportManager.getInstance();
    }

    @Override
    public Response handleRequest(l session) {
        List<String> list = logger.getRecords();
        StringBuilder builder = new StringBuilder();
        // An empty record list gives an empty body.
        for (int i = 0; i < list.size(); i++) {
            builder.append(list.get(i));
            builder.append("\r\n");
        }
        String text = builder.toString();

        Response response = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, NanoHTTPD.MIME_PLAINTEXT, text);
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.addHeader("Cache-Control", "no-cache");
        return response;
    }

}
