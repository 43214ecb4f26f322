/*
 * Loads one on-demand url, seeks to a start derived from getRetryCount(), and polls it through
 * INIT, LOADING and PLAY until it is playable, times out or is stopped. The play threshold
 * defaults to 50, and two shortcut rules in handleLoading can start playback earlier. Duration,
 * rate and progress come straight from the downloader and are 0 before one exists.
 */
package com.gartera.download;

import android.content.Context;
import android.util.Log;

import com.cyviria.download.BaseDownload;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.StringUtils;
import com.gartera.status.DownloadStatus;

import java.text.DecimalFormat;

public class VodDownloader extends DownloadTask {
    private BaseDownload downloader;
    /**
     * Limits the prepare log in handleInit to the first attempt after startLoad plus each
     * successful attempt.
     */
    private boolean firstPrepare = true;

    public VodDownloader(Context context) {
        super(context);
        setPlayThreshold(50);
    }

    @Override
    public void onStart() {
        String url = getUrl2();
        int sourceType = getSourceType2();
        startLoad(url, sourceType);
    }

    private void startLoad(String url, int sourceType) {
        if (StringUtils.isEmpty(url)) {
            setStatus(DownloadStatus.ERROR);
            notifyError(2);
            return;
        }

        firstPrepare = true;
        Log.e("VodDownloader", "START createDownloader");
        downloader = createDownload(url, sourceType);
        if (downloader == null) {
            setStatus(DownloadStatus.ERROR);
            notifyError(4);
            return;
        }

        resetTimer();

        setStatus(DownloadStatus.INIT);
        downloader.setSrcUrl(url);
        downloader.start(url);

        // Integer division by 1000: 90500 seeks to 90, and anything below 1000 seeks to 0.
        int seek = getRetryCount() / 1000;
        downloader.seek(seek);
        Log.e("VodDownloader", "START createDownloader seek " + seek);

        notifyStart();
        startPolling();
    }

    /**
     * Stores the value through super first, then seeks an existing downloader, calls prepare() and
     * restarts INIT. It neither resets the timer nor calls notifyStart, so the timeout keeps
     * counting from the original start.
     */
    @Override
    public void setRetryCount(int retryCount) {
        super.setRetryCount(retryCount);

        if (downloader == null) {
            return;
        }
        stopPolling();
        Log.e("VodDownloader", "mSeek:" + getRetryCount());
        downloader.seek(getRetryCount() / 1000);
        downloader.prepare();
        setStatus(DownloadStatus.INIT);
        startPolling();
    }

    /**
     * Reaching PLAY here does not call cleanUp on the downloader, so callers use this method for
     * that.
     */
    public void cleanUp() {
        if (downloader != null) {
            downloader.cleanUp();
        }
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

    @Override
    public int getDuration() {
        return downloader != null ? downloader.getDuration2() : 0;
    }

    @Override
    public int getPlayedProgress() {
        return downloader != null ? downloader.getProgress() : 0;
    }

    private void handleInit() {
        if (getElapsed() > getTimeout()) {
            stopPolling();
            notifyError(1);
            return;
        }
        boolean isPrepared = downloader.prepare();
        if (firstPrepare || isPrepared) {
            firstPrepare = false;
            Log.e("VodManager_play", "prepare:" + isPrepared);
        }
        if (isPrepared) {
            setStatus(DownloadStatus.LOADING);
        }
    }

    private void handleLoading() {
        int progress = downloader.getProgress();
        long elapsed = getElapsed();
        Logger.error("VodDownloader", "checkLoadingStatus:" + progress);

        // Playback starts on any of three rules. Progress reaches the threshold, or is at least 50
        // after more than 5000 elapsed, or is at least 30 with progress * 100 / elapsed above 5
        // (long division). Example: progress 30 at elapsed 500 gives 6 and plays; at 700 it gives
        // 4 and keeps loading.
        boolean reachedThreshold = progress >= getPlayThreshold();
        boolean loadedLongEnough = progress >= 50 && elapsed > 5 * 1000;
        boolean fastEnough = progress >= 30 && progress * 100 / elapsed > 5;

        if (reachedThreshold || loadedLongEnough || fastEnough) {
            stopPolling();
            setStatus(DownloadStatus.PLAY);
            Logger.error("VodDownloader", "checkLoadingStatus:" + downloader.getPlayUrl());
            notifyPlay(downloader.getPlayUrl(), elapsed);
        } else if (elapsed > getTimeout()) {
            stopPolling();
            notifyError(1);
        } else {
            // Reported as a percentage of the threshold: 20 of 50 formats as 40.00. A comma
            // decimal separator from the default locale becomes a dot so parseFloat accepts it,
            // and the cast truncates the result to 40.
            float progressResult = (float) progress / getPlayThreshold() * 100;
            DecimalFormat nf = new DecimalFormat("0.00");
            String finalResult = nf.format(progressResult).replace(",", ".");
            notifyProgress((int) Float.parseFloat(finalResult), downloader.getRate() / 1024, elapsed);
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

    @Override
    public int getRate() {
        return downloader != null ? downloader.getRate() : 0;
    }

    @Override
    public int getProgress() {
        return downloader != null ? downloader.getProgress() : 0;
    }
}
