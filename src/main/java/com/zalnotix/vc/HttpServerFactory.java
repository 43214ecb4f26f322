/*
 * Starts a VcHttpServer on the first free port, beginning at a random port from 8700 to 8799.
 * After each IOException it tries the next port, until a server starts, 65535 is reached, or
 * stop() sets running to true, which makes it return null.
 */
package com.zalnotix.vc;

import com.zalnotix.vc.util.LogUtil;

import java.io.IOException;
import java.util.Random;

final class HttpServerFactory {
    private volatile boolean running = false;

    VcHttpServer createServer(VcListener listener) {
        int port = new Random().nextInt(100) + 8700;

        while (port < 65535 && !running) {
            try {
                VcHttpServer server = new VcHttpServer(port);
                server.start(listener);
                return server;
            } catch (IOException e) {
                LogUtil.e("HttpServerFactory", "HttpServer start", e);
                port++;
            }
        }

        return null;
    }

    public void stop() {
        this.running = true;
    }
}
