/*
 * Report event for a completed HTTP download, adding elapsed seconds and average speed.
 */
package com.zalnotix.base.download.http_download_report.event;

import com.zalnotix.base.download.downloader.DownloadTask;

/**
 * Http 下载成功
 *
 */
public class HttpSuccess extends HttpEvent {

    int time;  // 下载耗时（单位:s）
    int speed; // 网速(单位：kb/s)

    public HttpSuccess(DownloadTask task) {
        super(task.getStatus(), task.getFileId(), task.getUrl(), task.getTotalSize() / 1024);

        this.time = task.getElapsedSeconds();
        // Example: 10240 KB in 4 s gives 2560. A download shorter than one second has time 0 and
        // reports speed 0.
        this.speed = time == 0 ? 0 : (task.getTotalSize() / 1024) / time;
    }

    @Override
    public String actionName() {
        return "Http下载-成功";
    }
}
