/*
 * Loads one url with source type 20 and drives it through a polled state machine. INIT waits for
 * prepare() to succeed, LOADING waits for progress to reach the play threshold, and PLAY does
 * nothing further. Each tick arrives through onTick while polling runs, and every ending path
 * stops polling before reporting play or error.
 */
package com.gartera.download;

import android.content.Context;

import com.cyviria.download.BaseDownload;
import com.lordara.base.utils.StringUtils;
import com.gartera.status.DownloadStatus;

public class SingleSourceDownloader extends TvUrlDownloader {
    private BaseDownload downloader;

    public SingleSourceDownloader(Context context) {
        super(context);
    }

    @Override
    public void onStart() {
        String url = getUrl2();
        startLoad(url, 20);
    }

    private void startLoad(String url, int sourceType) {
        // An empty url reports code 2 and a downloader that cannot be created reports code 4; both
        // leave the status at ERROR.
        if (StringUtils.isEmpty(url)) {
            setStatus(DownloadStatus.ERROR);
            notifyError(2);
            return;
        }

        setSourceUrl(url);
        downloader = createDownload(url, sourceType);
        if (downloader == null) {
            setStatus(DownloadStatus.ERROR);
            notifyError(4);
            return;
        }

        // The timer is reset before the status turns INIT, so the timeout counts from this start.
        resetTimer();

        setStatus(DownloadStatus.INIT);
        downloader.setSrcUrl(url);
        downloader.start(url);

        notifyStart();

        startPolling();
    }

    /**
     * Reuses the existing downloader: seeks it to retryCount and restarts INIT with a fresh timer
     * and a new start notice. It does nothing before startLoad has created a downloader.
     */
    @Override
    public void setRetryCount(int retryCount) {
        if (downloader == null) {
            return;
        }

        stopPolling();

        resetTimer();

        setStatus(DownloadStatus.INIT);
        downloader.seek(retryCount);

        notifyStart();
        startPolling();
    }

    @Override
    protected void onTick() {
        if (downloader == null) {
            return;
        }
        switch (getStatus()) {
            case INIT:
                handleInit();
                break;
            case LOADING:
                handleLoading();
                break;
            case PLAY:
                handlePlay();
                break;
        }
    }

    private void handlePlay() {
        // do nothing
    }

    private void handleInit() {
        // The timeout is checked before prepare(), so a source that never prepares fails with code
        // 1 once getTimeout() has passed.
        if (getElapsed() > getTimeout()) {
            stopPolling();
            notifyError(1);
            return;
        }
        boolean isPrepared = downloader.prepare();
        if (isPrepared) {
            setStatus(DownloadStatus.LOADING);
        }
    }

    private void handleLoading() {
        int progress = downloader.getProgress();
        long elapsed = getElapsed();

        // Reaching the threshold wins over a timeout in the same tick; cleanUp runs only after
        // notifyPlay, and progress reports send the rate divided by 1024.
        if (progress >= getPlayThreshold()) {
            stopPolling();
            setStatus(DownloadStatus.PLAY);
            notifyPlay(downloader.getPlayUrl(), elapsed);
            downloader.cleanUp();
        } else if (elapsed > getTimeout()) {
            stopPolling();
            notifyError(1);
        } else {
            notifyProgress(downloader.getProgress(), downloader.getRate() / 1024, elapsed);
        }
    }

    @Override
    public void onStop() {
        stopPolling();

        if (downloader != null) {
            downloader.stop();
        }
    }

    @Override
    public void onRelease() {
        stopPolling();

        if (downloader != null) {
            downloader.release();
            downloader = null;
        }
    }
}
