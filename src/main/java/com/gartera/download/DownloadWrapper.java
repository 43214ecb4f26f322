/*
 * Wraps a BaseDownload that may be null, forwarding each call when it exists and otherwise
 * returning 0, false or an empty string. isPrepared calls prepare until it first succeeds and then
 * caches true, so later checks skip the downloader.
 */
package com.gartera.download;

import com.cyviria.download.BaseDownload;
import com.gartera.manager.ReportManager;

public class DownloadWrapper {
    private BaseDownload download;
    private long startTime;
    private boolean started = false;
    private ReportManager callback;

    public DownloadWrapper(BaseDownload download, ReportManager callback, long startTime) {
        this.download = download;
        this.callback = callback;
        this.startTime = startTime;
    }

    /**
     * The source URL is recorded on the downloader after start has been called with it.
     */
    public void start(String url) {
        if (download != null) {
            download.start(url);

            download.setSrcUrl(url);
        }
    }

    /**
     * A true result from prepare is cached in started; a false result is retried on the next call.
     */
    public boolean isPrepared() {
        if (!started) {
            started = prepare();
        }
        return started;
    }

    public boolean prepare() {
        if (download != null) {
            return download.prepare();
        }

        return false;
    }

    public int getProgress() {
        if (download != null) {
            return download.getProgress();
        }

        return 0;
    }

    public int getRate() {
        if (download != null) {
            return download.getRate();
        }

        return 0;
    }

    public void stop() {
        if (download != null) {
            download.stop();
        }
    }

    public void release() {
        if (download != null) {
            download.release();
        }
    }

    public String getSrcUrl() {
        if (download != null) {
            return download.getSrcUrl();
        }

        return "";
    }

    public String getPlayUrl() {
        if (download != null) {
            return download.getPlayUrl();
        }

        return "";
    }

    /**
     * Passes finalization on to the wrapped downloader when the wrapper is collected.
     */
    @Override
    public void finalize() {
        if (download != null) {
            download.finalize();
        }
    }
}
