/*
 * Base for download tasks driven by a message-loop poll. startPolling posts POLL_WHAT after 50 ms,
 * and onMessage calls the subclass's onTick and reposts while running is true; stopPolling clears
 * the flag and drops any queued message. Subclasses implement onStart, onStop and onRelease,
 * create their downloader through DownloadFactory, and track progress with the shared status field
 * and Timer. They report to the single TaskListener through the notify methods, each of which does
 * nothing when no listener is set.
 */
package com.gartera.download;

import android.content.Context;
import android.os.Message;

import com.cyviria.download.BaseDownload;
import com.cyviria.ppcore.Timer;
import com.gartera.handler.LooperHandler;
import com.gartera.h.listener.TaskListener;
import com.gartera.status.DownloadStatus;

public abstract class DownloadTask extends LooperHandler {
    private static int POLL_WHAT = 1;
    private String url;
    private int sourceType;
    /**
     * Read through getTimeout and compared with getElapsed, so it is in the Timer's unit:
     * 86,400,000 of them.
     */
    private long timeout = 86400 * 1000;
    /**
     * Progress value at which a subclass may treat buffering as enough to play; LiveTvDownloadTask
     * compares the downloader's progress against it.
     */
    private int playThreshold = 30;
    private Timer timer = new Timer();
    private TaskListener listener;
    private Boolean running = false;
    private int retryCount = 0;
    private DownloadStatus status = DownloadStatus.INIT;

    public DownloadTask(Context context) {
        super(context);
    }


    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getSourceType() {
        return sourceType;
    }

    @Override
    protected void onMessage(Message msg) {
        // onTick runs before the running check, so a tick that calls stopPolling ends the loop
        // without posting again.
        if (msg.what == POLL_WHAT) {
            onTick();
            if (running) {
                //说明还在轮询
                sendMessageDelayed(POLL_WHAT, 50);
            }
        }
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    /**
     * Restarts the Timer so getElapsed counts from this call; LiveTvDownloadTask calls it before
     * polling so timeouts cover only the current load.
     */
    protected void resetTimer() {
        timer.reset();
    }

    protected void onTick() {

    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getElapsed() {
        return timer.getTime();
    }

    protected void startPolling() {
        running = true;
        sendMessageDelayed(POLL_WHAT, 50);
    }

    /**
     * Clearing running alone would leave one tick already queued; removeMessage drops it so onTick
     * does not run after stop.
     */
    protected void stopPolling() {
        running = false;
        removeMessage(POLL_WHAT);
    }

    protected BaseDownload createDownload(String url, int sourceType) {
        return DownloadFactory.createDownload(url, sourceType);
    }

    abstract public void onStart();

    abstract public void onStop();

    abstract public void onRelease();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Same effect as setUrl; both write the one url field.
     */
    public void setSourceUrl(String url) {
        this.url = url;
    }

    public long getTimeout() {
        return timeout;
    }

    public int getPlayThreshold() {
        return playThreshold;
    }

    public void setPlayThreshold(int playThreshold) {
        this.playThreshold = playThreshold;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    protected void notifyStart() {
        if (this.listener != null) {
            this.listener.onTaskStart(this);
        }
    }

    protected void notifyProgress(int progress, int rate, long elapsed) {
        if (this.listener != null) {
            this.listener.onTaskProgress(this, progress, rate, elapsed);
        }
    }

    protected void notifyPlay(String url, long elapsed) {
        if (this.listener != null) {
            this.listener.onTaskResume(this, url, elapsed);
        }
    }

    /**
     * Reports per-item progress through onItemProgress with the DownloadSource, not through a
     * task-level event.
     */
    protected void notifyReady(DownloadSource source, int progress, long elapsed) {
        if (this.listener != null) {
            this.listener.onItemProgress(source, progress, elapsed);
        }
    }

    protected void notifyError(int type) {
        if (listener != null) {
            listener.onTaskError(this, type);
        }
    }

    /**
     * These getters return 0 here; subclasses that hold a downloader override them to forward its
     * values.
     */
    public int getRate() {
        return 0;
    }

    public int getProgress() {
        return 0;
    }

    public int getDuration() {
        return 0;
    }

    public int getPlayedProgress() {
        return 0;
    }

}
