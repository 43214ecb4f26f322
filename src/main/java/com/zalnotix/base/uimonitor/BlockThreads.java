/*
 * Lazily creates a shared pair of background handler threads. The "loop" thread is where
 * PeriodicTask runs stack sampling, and the "writelog" thread is where SamplerManager builds and
 * logs block reports. Both threads are started when the instance is first created and keep running
 * afterwards.
 */
package com.zalnotix.base.uimonitor;

import android.os.Handler;
import android.os.HandlerThread;

class BlockThreads {
    private static LoopHandler loopThread;
    private static LoopHandler writeLogThread;

    private static BlockThreads instance;

    private BlockThreads() {
    }

    /**
     * Both handler threads are built inside the same locked block as the instance, so after
     * getInstance returns the getters have a handler to give out.
     */
    public static BlockThreads getInstance() {
        if (instance == null) {
            synchronized (BlockThreads.class) {
                if (instance == null) {
                    instance = new BlockThreads();
                    loopThread = new LoopHandler("loop");
                    writeLogThread = new LoopHandler("writelog");
                }
            }
        }
        return instance;
    }

    public Handler getLoopHandler() {
        return loopThread.getHandler();
    }

    public Handler getWriteLogHandler() {
        return writeLogThread.getHandler();
    }

    private static class LoopHandler {
        private Handler handler = null;

        public LoopHandler(String name) {
            // The thread is started before getLooper, which waits until the thread's looper
            // exists.
            HandlerThread handlerThread = new HandlerThread("BlockCanaryThread_" + name);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        public Handler getHandler() {
            return handler;
        }
    }
}
