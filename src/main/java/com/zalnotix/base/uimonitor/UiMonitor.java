/*
 * Static entry point: init stores the application context that BlockInfo reads and creates the
 * frame detector inside a shared controller, whose start and stop switch frame monitoring on and
 * off.
 */
package com.zalnotix.base.uimonitor;

import android.app.Application;
import android.content.Context;

public class UiMonitor {

    private static Context context;
    private static final MonitorController monitor = new MonitorController();

    public static Context getContext() {
        return context;
    }

    /**
     * Choreographer.getInstance is tied to the calling thread's looper, so the detector sees UI
     * frames only when init is called on the main thread.
     */
    public static MonitorController init(Application application) {
        context = application;
        return monitor.create();
    }

    public static void stop() {
        monitor.stop();
    }

    public static class MonitorController {

        private FrameBlockDetector blockMonitor;

        private MonitorController create() {
            blockMonitor = new FrameBlockDetector();
            return this;
        }

        /**
         * start and stop need init to run first, since blockMonitor stays null until create runs.
         */
        public void start() {
            blockMonitor.start();
        }

        public void stop() {
            blockMonitor.stop();
        }
    }

}
