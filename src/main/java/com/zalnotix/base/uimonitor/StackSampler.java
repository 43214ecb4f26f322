/*
 * Periodic task that snapshots another thread's call stack, one line per stack element, and keeps
 * only the latest snapshot for getStack.
 */
package com.zalnotix.base.uimonitor;

class StackSampler extends PeriodicTask {
    private String stack;
    private Thread thread;
    private StringBuffer stackBuffer;

    public StackSampler(Thread thread, long sampleInterval) {
        super(sampleInterval);
        this.thread = thread;
        this.stackBuffer = new StringBuffer();
    }

    public String getStack() {
        return stack;
    }

    @Override
    protected synchronized void doWork() {
        try {
            // Cleared on every run so the buffer holds only the current snapshot.
            stackBuffer.setLength(0);
            StackTraceElement[] stackTrace = thread.getStackTrace();
            for (StackTraceElement stackTraceElement : stackTrace) {
                stackBuffer.append(stackTraceElement.toString())
                        .append("\n");
            }
            stack = stackBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the stored stack becomes empty, which SamplerManager treats as no sample.
            stack = "";
        }
    }
}
