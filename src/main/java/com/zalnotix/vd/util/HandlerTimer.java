/*
 * Repeats a task on its own background HandlerThread. The first run comes after delay and later
 * runs are spaced by period. Runs stop once count runs are done (a negative count means no limit)
 * or once stop is called.
 */
package com.zalnotix.vd.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;

public class HandlerTimer {

    private HandlerThread handlerThread;
    private int runCount = 0;
    private boolean stopped = false;

    /**
     * Each call quits the previous thread and starts a new one, so an instance drives one loop at
     * a time. The stopped flag is not cleared here, so after stop() a later schedule on the same
     * instance runs nothing.
     */
    public synchronized void schedule(final Runnable task, final long period, final long delay,
                                      final int count) {
        runCount = 0;
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread.interrupt();
        }
        String name = "TimerUtil_" + SystemClock.elapsedRealtime();
        handlerThread = new HandlerThread(name, Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        final Handler handler = new Handler(handlerThread.getLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 负数 count 表示无限次执行
                if (stopped || (count >= 0 && runCount >= count)) {
                    return;
                }
                task.run();
                runCount++;
                // The next run is posted only after the task returns, so the gap between starts is
                // the period plus the task's own running time.
                handler.postDelayed(this, period);
            }
        }, delay);
    }

    public synchronized void stop() {
        stopped = true;
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread.interrupt();
        }
    }
}
