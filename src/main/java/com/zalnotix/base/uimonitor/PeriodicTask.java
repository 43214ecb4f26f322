/*
 * Base for work repeated on the shared "loop" handler thread. start schedules the first run, and
 * each run reposts itself while running is still set, so stop both clears the flag and removes any
 * pending run.
 */
package com.zalnotix.base.uimonitor;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 定时任务抽象类
 */
public abstract class PeriodicTask {

    AtomicBoolean running = new AtomicBoolean(false);

    long intervalMillis;

    public PeriodicTask(long interval) {
        // An interval of 0 falls back to 300 ms.
        this.intervalMillis = interval == 0 ? 300 : interval;
    }

    public void start() {
        if (running.get()) return;
        running.set(true);
        BlockThreads.getInstance().getLoopHandler().removeCallbacks(task);
        // The first run always waits 300 ms, whatever intervalMillis is; removing callbacks first
        // leaves a single pending run.
        BlockThreads.getInstance().getLoopHandler().postDelayed(task, 300L);
    }

    public void stop() {
        if (!running.get()) return;
        running.set(false);
        BlockThreads.getInstance().getLoopHandler().removeCallbacks(task);
    }


    private Runnable task = new Runnable() {
        @Override
        public void run() {
            doWork();
            // Checked after doWork, so a stop during the work prevents the repost.
            if (running.get()) {
                BlockThreads.getInstance().getLoopHandler().postDelayed(task, intervalMillis);
            }
        }

    };

    abstract void doWork();

}
