/*
 * Exposes the shared AppUtils executors and two small helpers: a byte encoder for a short, and a
 * blocking runner that waits out a delay before running a task.
 */
package com.zalnotix.base.push.util;

import android.os.SystemClock;

import com.lordara.base.utils.AppUtils;

import java.util.concurrent.ExecutorService;

public class TaskRunner {

    /**
     * These fields alias the AppUtils executors rather than creating new pools, and they are
     * public and reassignable.
     */
    public static ExecutorService cachedPool = AppUtils.cpuExecutor;
    public static ExecutorService serialPool = AppUtils.ioExecutor;

    public static synchronized byte[] encodeShort(short value) {
        // Returns a single 0x01 byte followed by whatever ByteUtils.toBytes produces for the
        // value.
        return com.lordara.base.utils.ByteUtils.concat(new byte[]{(byte) 0x01}, com.lordara.base.utils.ByteUtils.toBytes(value));
    }

    // Sleeps until the delay has fully elapsed, then runs the task unless the thread was interrupted
    public static void runAfterDelay(long delay, Runnable runnable) {
        boolean interrupted = false;
        long start = SystemClock.uptimeMillis();
        long duration = delay;
        do {
            try {
                Thread.sleep(duration);
            } catch (InterruptedException ex) {
                interrupted = true;
            }
            // The remaining time is recomputed from the start, so after an interrupt the sleep
            // resumes for only the rest. For example, a 500 ms delay interrupted at 200 ms sleeps
            // about 300 ms more.
            duration = start + delay - SystemClock.uptimeMillis();
        } while (duration > 0);
        if (interrupted) {
            // Restores the interrupt flag, which throwing InterruptedException cleared, so callers
            // further up can still see it.
            Thread.currentThread().interrupt();
        } else {
            runnable.run();
        }
    }

}
