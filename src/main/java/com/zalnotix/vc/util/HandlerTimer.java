/*
 * Runs a task repeatedly on its own background HandlerThread. The first run comes after
 * delayMillis, and each later run comes duration ms after the previous one finishes. It stops once
 * count runs are done or cancel is called.
 */
package com.zalnotix.vc.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;

public class HandlerTimer {
    private HandlerThread thread;
     private int runCount = 0;
    private boolean stopped = false;

    public synchronized void schedule(final Runnable runnable, final long duration,
                                      final long delayMillis, final int count) {

        runCount = 0;
        // A new schedule quits the previous thread, which drops that thread's pending repeats.
        if (thread != null) {
            thread.quit();
            thread.interrupt();
        }
        String name = "TimerUtil_" + SystemClock.elapsedRealtime();
        thread = new HandlerThread(name, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        final Handler handler = new Handler(thread.getLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 未取消且未达到执行次数（count小于0表示不限次数）时继续执行
                if (!stopped && (count < 0 || runCount < count)) {
                    runnable.run();
                    ++runCount;
                    // The next run is posted only after the task returns, so the period is
                    // duration plus the task's own running time. For example, count 3 gives three
                    // runs and then no further post.
                    handler.postDelayed(this, duration);
                }
            }
        }, delayMillis);
    }

    public synchronized void cancel() {
        stopped = true;
        if (thread != null) {
            thread.quit();
            thread.interrupt();
        }
    }

}
