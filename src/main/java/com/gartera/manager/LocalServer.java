/*
 * Runs one embedded NanoHTTPD server inside the app and routes each request to a handler by URI
 * substring. getInstance creates the shared instance with the SDK's application context. start
 * binds from the static port upward and keeps the first server that starts. A path containing
 * "/report" goes to LogHandler, "/multi" to InfoHandler, and anything else to ErrorHandler.
 */
package com.gartera.manager;

import android.content.Context;

import com.gartera.h.server.ErrorHandler;
import com.gartera.h.server.HttpHandler;
import com.gartera.h.server.InfoHandler;
import com.gartera.h.server.LogHandler;
import com.gartera.sdk.init.SdkManager;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;

/**
 * 本地HTTP服务，按请求路径分发处理
 */

public class LocalServer {

    /**
     * start raises this past ports that fail, so after a successful start it holds the bound port.
     */
    public static int port = 8189;
    private static LocalServer localServer;
    private Context context;
    private RequestServer server;

    public static synchronized LocalServer getInstance() {
        if (null == localServer) {
            localServer = new LocalServer(SdkManager.getInstance().getAppContext());
        }
        return localServer;
    }

    private LocalServer(Context context) {
        this.context = context;
    }

    public void start() {
        // Once a server is running, further start calls do nothing.
        if (server != null) {
            return;
        }

        // Example: if 8189 fails, 8190 is tried next. The loop stops at the first port whose
        // start() does not throw.
        while (port < 100000) {
            try {
                server = new RequestServer(port);
                server.start();
                break;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                server = null;
                port = port + 1;
            }
        }
    }

    class RequestServer extends NanoHTTPD {

        public RequestServer(int port) {
            super(port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            HttpHandler handler = null;
            String uri = session.getUri();

            if (uri != null) {
                // The checks do not exclude each other: a URI containing both substrings ends up
                // with InfoHandler, because that test runs last.
                if (uri.contains("/report")) {
                    handler = new LogHandler(context);
                }
                if (uri.contains("/multi")) {
                    handler = new InfoHandler(context);
                }
            }
            if (handler == null) {
                // A new handler object is built for each request.
                handler = new ErrorHandler(context);
            }
            return handler.handleRequest(session);
        }
    }

}
