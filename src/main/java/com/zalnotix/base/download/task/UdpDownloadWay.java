/*
 * Runs the udp download through a UdpFileDownloader, which needs an md5 and a ready
 * DownloadManager. Without either, it fails at once and names the missing part.
 */
package com.zalnotix.base.download.task;

import android.text.TextUtils;

import com.lordara.base.debug.logger.Logger;
import com.zalnotix.base.download.DownloadManager;
import com.zalnotix.base.download.bean.DownloadWayBean;
import com.zalnotix.base.download.udp_download.UdpFileDownloader;

public class UdpDownloadWay extends BaseDownloader {

    private UdpFileDownloader udpDownloader;

    public UdpDownloadWay(DownloadWayBean downloadBean) {
        super(downloadBean);
        this.tag += "_DownloadWayUdp";
    }

    public void download(DownloadStateListener listener) {
        Logger.info(tag, config.url + " download with udp...");
        if (TextUtils.isEmpty(config.md5) || !DownloadManager.isReady()) {
            // The reason string is passed to onFail as it stands; in FileDownloader that failure
            // starts the http way.
            String reason = TextUtils.isEmpty(config.md5) ? "udp file md5" : "xkl";
            Logger.warn(tag, config.url + " | udp switch to http because " + reason + " is null !");
            if (listener != null) {
                listener.onFail(reason);
            }
            return;
        }
        // The UdpFileDownloader is created once and reused on later download() calls.
        udpDownloader = udpDownloader == null ? new UdpFileDownloader() : udpDownloader;
        udpDownloader.setParams(config.md5, config.url, config.saveName, config.savePath, config.handler)
                .start(listener);
    }

    public void cancel() {
        if (udpDownloader != null) {
            udpDownloader.stop(false);
        }
    }

    /**
     * Does nothing until download() has created the downloader.
     */
    void reportProgress(int state, long size) {
        if (udpDownloader != null) {
            udpDownloader.reportFileSize(state, size);
        }
    }
}
