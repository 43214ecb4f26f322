/*
 * Enum singleton that owns one stack sampler for the main thread and ties it to frame timing.
 * FrameBlockDetector calls stopDump and startDump around each frame. notifyBlockEvent turns the
 * sampler's latest stack into a BlockInfo on the write-log thread and logs it.
 */
package com.zalnotix.base.uimonitor;

import android.os.Looper;
import android.text.TextUtils;

import com.lordara.base.debug.logger.Logger;

public enum SamplerManager {
    INSTANCE;
    private StackSampler threadStackSampler;


    private SamplerManager() {
        // Interval 0 makes PeriodicTask use 300 ms between samples.
        threadStackSampler = new StackSampler(Looper.getMainLooper().getThread(), 0);
    }


    public void notifyBlockEvent(final long timeCost, String stack, final int sampleIndex) {
        BlockThreads.getInstance().getWriteLogHandler().post(new Runnable() {
            @Override
            public void run() {
                // The stack comes from the sampler, not from the stack argument; an empty result
                // means no sample was taken, and the event is dropped.
                String dumpResult = threadStackSampler.getStack();
                if (TextUtils.isEmpty(dumpResult)) {
                    return;
                }

                // Runs on the write-log thread, so the package lookup in create happens off the
                // main thread.
                final BlockInfo info = BlockInfo.create()
                        .setTimeCost(timeCost)
                        .setStack(dumpResult)
                        .build();
                if (TextUtils.isEmpty(info.getStack())) {
                    return;
                }

                Logger.debug("block", "[package : " + info.packageName + "][version : " + info.versionName + "]" +
                        "[model : " + info.model + "][timeCost : " + info.timeCost + "][stack : " + info.stack + "]");
            }
        });
    }

    public void startDump() {
        if (null != threadStackSampler) {
            threadStackSampler.start();
        }
    }

    public void stopDump() {
        if (null != threadStackSampler) {
            threadStackSampler.stop();
        }
    }
}
