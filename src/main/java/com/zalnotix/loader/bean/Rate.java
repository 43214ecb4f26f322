/*
 * Tracks download speed for total and useful bytes from running byte totals. Rates are recomputed
 * only after each window of calculateDuration milliseconds, and the class counts how many windows
 * in a row the useful rate fell below slowThreshold.
 */
package com.zalnotix.loader.bean;

import android.os.SystemClock;

public class Rate {
    private long calculateRateTime;
    private int keepOnSlowCount;
    private long slowThreshold;
    private long calculateDuration;

    private long lastTotalSize;
    private long lastValidSize;
    private long lastSecondTotalRate;
    private long lastSecondValidRate;

    public Rate(long lastTotalSize, long lastValidSize, long slowThreshold, long calculateDuration) {
        this.lastTotalSize = lastTotalSize;
        this.lastValidSize = lastValidSize;
        this.slowThreshold = slowThreshold;
        this.calculateDuration = calculateDuration;
    }

    public void calculate(long readTotal, long validTotal) {
        // The first call only starts the clock. elapsedRealtime keeps counting through deep sleep,
        // so windows measure real elapsed time.
        long currentMs = SystemClock.elapsedRealtime();
        if (calculateRateTime > 0) {
            long diff = currentMs - calculateRateTime;
            if (diff >= calculateDuration) {
                calculateRateTime = currentMs;
                long stepTotal = readTotal - lastTotalSize;
                long stepValid = validTotal - lastValidSize;
                lastTotalSize = readTotal;
                lastValidSize = validTotal;
                // Millisecond windows scale to per-second rates: 500000 useful bytes over 2000 ms
                // gives 250000. A window at or above the threshold resets the slow count.
                lastSecondTotalRate = stepTotal * 1000 / diff;
                lastSecondValidRate = stepValid * 1000 / diff;
                if (lastSecondValidRate < slowThreshold) {
                    keepOnSlowCount += 1;
                } else {
                    keepOnSlowCount = 0;
                }
            }
        } else {
            calculateRateTime = currentMs;
        }
    }

    public long getLastSecondTotalRate() {
        return lastSecondTotalRate;
    }

    public long getLastSecondValidRate() {
        return lastSecondValidRate;
    }

    public int getKeepOnSlowCount() {
        return keepOnSlowCount;
    }
}
