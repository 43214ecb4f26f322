/*
 * Starts a PlayerHttpServer on the first port that opens, counting up from a random start, and
 * lets another thread end the search through a volatile flag.
 */
package com.zalnotix.vd;

import com.zalnotix.vd.util.LogUtil;

import java.io.IOException;
import java.util.Random;

final class HttpServerFactory {
    private volatile boolean cancelled = false;

    PlayerHttpServer startServer(VcListener vcListener) {
        Random r = new Random();
        // nextInt(100) gives 0 to 99, so the first try is a port from 8700 to 8799, and each
        // IOException moves up by one.
        int port = 8700 + r.nextInt(100);
        int maxPort = 65535;
        while (port < maxPort && !cancelled) {
            try {
                PlayerHttpServer server = new PlayerHttpServer(port);
                server.start(vcListener);
                return server;
            } catch (IOException e) {
                port++;
                LogUtil.e("HttpServerFactory", "HttpServer start", e);
            }
        }
        // Reached when cancel() was called or the port range ran out, so callers must handle null.
        return null;
    }

    public void cancel() {
        cancelled = true;
    }

}
