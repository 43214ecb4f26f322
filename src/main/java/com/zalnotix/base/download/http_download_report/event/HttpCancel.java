/*
 * Report event for a cancelled HTTP download, recording how far it got.
 */
package com.zalnotix.base.download.http_download_report.event;

import com.zalnotix.base.download.downloader.DownloadTask;

/**
 * 取消 Http 下载动作
 *
 */
public class HttpCancel extends HttpEvent {

    int proportion;  // 取消时的下载百分比

    public HttpCancel(DownloadTask task) {
        // Unlike the other HTTP events, this passes the downloaded amount, not the total, divided
        // by 1024.
        super(task.getStatus(), task.getFileId(), task.getUrl(), task.getDownloadedSize() / 1024);
        int totalSize = task.getTotalSize();
        // Integer percentage: 512 of 2048 gives 25. A zero total yields 0 instead of dividing by
        // zero.
        this.proportion = totalSize == 0 ? 0 : task.getDownloadedSize() * 100 / totalSize;
    }

    @Override
    public String actionName() {
        return "Http下载-取消";
    }
}
