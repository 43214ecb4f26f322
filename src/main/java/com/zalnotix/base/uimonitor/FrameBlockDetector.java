/*
 * Detects main-thread stalls from Choreographer frame timing. Each frame callback measures the gap
 * since the previous frame, reports any gap over the threshold to SamplerManager, and re-arms
 * itself for the next frame. The stack sampler is stopped at each frame and restarted right after
 * it. A sample therefore exists only when the thread went long enough without a frame for the
 * sampler to fire.
 */
package com.zalnotix.base.uimonitor;

import android.view.Choreographer;

import com.lordara.base.debug.logger.Logger;

import java.util.concurrent.TimeUnit;

class FrameBlockDetector implements Choreographer.FrameCallback {

    private Choreographer choreographer;
    private long lastFrameTime = 0;
    private int blockThresholdMs = 800;//卡顿的阈值
    private String stack;
    private int sampleIndex;

    public FrameBlockDetector() {
        choreographer = Choreographer.getInstance();
    }

    public void start() {
        choreographer.postFrameCallback(this);
    }

    public void stop() {
        // Resetting to 0 makes the first frame after a restart only record a time, so the paused
        // interval is not counted as a stall.
        lastFrameTime = 0;
        choreographer.removeFrameCallback(this);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        long frameTimeMs = TimeUnit.NANOSECONDS.toMillis(frameTimeNanos);
        if (lastFrameTime > 0) {
            //结束采样
            SamplerManager.INSTANCE.stopDump();

            // Example: frames at 1000 ms and 2100 ms give 1100 ms, above the 800 ms threshold, so
            // a block event is sent.
            long timeCostMs = frameTimeMs - lastFrameTime;

            //重新记录时间
            lastFrameTime = frameTimeMs;

            if (timeCostMs > blockThresholdMs) {
                Logger.info("block", "blockTime = " + timeCostMs);
                //卡顿事件通知
                SamplerManager.INSTANCE.notifyBlockEvent(timeCostMs, stack, sampleIndex);
            }
        }else {
            lastFrameTime = frameTimeMs;
        }
        //开启一次采样
        SamplerManager.INSTANCE.startDump();

        // Frame callbacks fire once, so re-posting keeps the detector running until stop removes
        // it.
        choreographer.postFrameCallback(this);
    }

}
