/*
 * Runs one live-TV download through the DownloadTask polling loop. onStart creates a downloader
 * for the task's URL and source type, starts it, resets the timer and begins polling. Each tick
 * moves the status from INIT to LOADING once prepare succeeds, then to PLAY once enough has
 * buffered, at which point polling stops and the play URL goes to the listener. Five seconds after
 * start a one-shot SessionHandler fetches the session's relay peers unless the task has ended or
 * failed. onStop and onRelease both stop polling; only onRelease drops the downloader.
 */
package com.gartera.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyviria.download.BaseDownload;
import com.cyviria.ppcore.PPCore;
import com.lordara.base.utils.StringUtils;
import com.gartera.bean.ppcore.Relayer;
import com.gartera.bean.response.bean.TvUrlBean;
import com.gartera.h.relay.RelayPeerAdder;
import com.gartera.status.DownloadStatus;
import com.gartera.util.HttpHelper;
import com.gartera.util2.GarteraLogger;

import java.text.DecimalFormat;
import java.util.List;

public class LiveTvDownloadTask extends TvUrlDownloader {
    private BaseDownload download;

    public LiveTvDownloadTask(Context context) {
        super(context);
    }

    @Override
    public void onStart() {
        startLoad(this.getUrl(), this.getSourceType());
    }

    /**
     * Error 2 is reported for an empty URL and error 4 when the factory returns no downloader;
     * both set ERROR and return before polling starts, so onTick never runs.
     */
    private void startLoad(String url, int sourceType) {
        if (StringUtils.isEmpty(url)) {
            this.setStatus(DownloadStatus.ERROR);
            notifyError(2);
            return;
        }

        this.setSourceUrl(url);
        download = this.createDownload(url, sourceType);

        if (download == null) {
            this.setStatus(DownloadStatus.ERROR);
            notifyError(4);
            return;
        }

        // Timer reset and status INIT come before start and polling, so the first tick runs
        // handleInit and measures elapsed time from here.
        this.resetTimer();
        this.setStatus(DownloadStatus.INIT);
        download.setSrcUrl(url);
        download.start(url);

        this.notifyStart();
        this.startPolling();

        SessionHandler sessionHandler = new SessionHandler();
        // handleMessage ignores the what value, so 256 only tags the message; it fires once, 5000
        // ms after start.
        sessionHandler.sendEmptyMessageDelayed(256, 5000);
    }

    @Override
    protected void onTick() {
        if (download == null) {
            return;
        }

        DownloadStatus status = getStatus();
        switch (status) {
            case INIT:
                handleInit();
                break;
            case LOADING:
                handleLoading();
                break;
            case PLAY:
                handlePlay();
                break;
            default:
                break;
        }
    }

    /**
     * Only the first entry is used: its value becomes the URL and its source type the task's type;
     * the others are only logged. A null list leaves both unchanged.
     */
    @Override
    public void setUrls(List<TvUrlBean> list) {
        if (null != list) {
            for (TvUrlBean tvUrlBean : list) {
                GarteraLogger.debug("LivetvDownloader", "" + tvUrlBean);
            }
            this.setSourceUrl(list.get(0).getValue());
            this.setSourceType(list.get(0).getSourceType());
        }
    }

    @Override
    public int getDuration() {
        if (download != null) {
            return download.getDuration();
        }

        return 0;
    }

    @Override
    public int getPlayedProgress() {
        if (download != null) {
            return download.getProgress();
        }

        return 0;
    }

    /**
     * In INIT, a timeout stops polling and reports error 1 without changing status; otherwise each
     * tick retries prepare until it returns true.
     */
    private void handleInit() {
        long elapsed = getElapsed();
        if (elapsed > this.getTimeout()) {
            this.stopPolling();
            notifyError(1);
            return;
        }

        if (download.prepare()) {
            this.setStatus(DownloadStatus.LOADING);
        }
    }

    /**
     * Playback starts when progress reaches playThreshold, or when progress is at least 30 and
     * progress*100/elapsed exceeds 5. With the default threshold of 30 the second test never
     * decides, but a higher threshold lets a fast load start early: threshold 50, progress 40
     * after 600 elapsed gives 4000/600 = 6, so PLAY begins.
     */
    private void handleLoading() {
        int progress = download.getProgress();
        long elapsed = getElapsed();

        boolean bDone = false;
        if (progress >= this.getPlayThreshold()) {
            bDone = true;
        } else {
            if (progress >= 30) {
                long rate = progress * 100 / elapsed;
                if (rate > 5) {
                    bDone = true;
                }
            }
        }
        if (bDone) {
            //足够了
            this.stopPolling();
            this.setStatus(DownloadStatus.PLAY);
            String playUrl = download.getPlayUrl();
            this.notifyPlay(playUrl, elapsed);
        } else {
            if (elapsed > this.getTimeout()) {
                this.stopPolling();
                notifyError(1);
                return;
            }
            // Progress is reported as a percentage of the threshold: progress 12 with threshold 30
            // gives 40.0, formatted "40.00" and parsed back to 40. The comma replace covers
            // locales where DecimalFormat writes a decimal comma, which parseFloat rejects. Rate
            // is divided by 1024 before reporting.
            float rate = (float) progress / this.getPlayThreshold() * 100.0F;
            DecimalFormat fnum = new DecimalFormat("0.00");
            String res = fnum.format(rate);
            res = res.replace(",", ".");
            this.notifyProgress((int) Float.parseFloat(res), download.getRate() / 1024, elapsed);
        }
    }

    private class SessionHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownloadStatus status = getStatus();
            if (download == null || status == DownloadStatus.END || status == DownloadStatus.ERROR) {
                return;
            }

            String fileId = download.getFileId();
            List<Relayer> relayerList = download.getRelayerList();

            // The address joins the core's HTTP base URL, "/RlpSess/" and the file id; the async
            // fetch is handed a RelayPeerAdder built with that file id and the downloader's
            // current relayer list.
            String url = PPCore.getHttpUrl() + "/RlpSess/" + fileId;
            GarteraLogger.noOp("fileId:" + fileId + "\t" + url);
            HttpHelper.fetchAsync(url, new RelayPeerAdder(fileId, relayerList, false));
        }
    }

    private void handlePlay() {

    }

    /**
     * The downloader is kept, so the getters still forward to it until onRelease.
     */
    @Override
    public void onStop() {
        stopPolling();
        if (download != null) {
            download.stop();
        }
    }

    /**
     * Releasing and nulling the downloader makes later ticks, getters and the session handler see
     * null and do nothing.
     */
    @Override
    public void onRelease() {
        stopPolling();

        if (download != null) {
            download.release();
            download = null;
        }
    }

    @Override
    public int getRate() {
        if (download != null) {
            return download.getRate();
        }

        return 0;
    }

    @Override
    public int getProgress() {
        if (download != null) {
            return download.getProgress();
        }

        return 0;
    }
}
