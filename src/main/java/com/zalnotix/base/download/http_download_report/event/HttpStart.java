/*
 * Report event for the start of an HTTP download. It adds nothing beyond the task's status, file
 * id, URL and total size divided by 1024.
 */
package com.zalnotix.base.download.http_download_report.event;

import com.zalnotix.base.download.downloader.DownloadTask;

/**
 * 开始执行 Http 下载动作
 *
 */
public class HttpStart extends HttpEvent {

    public HttpStart(DownloadTask task) {
        super(task.getStatus(), task.getFileId(), task.getUrl(), task.getTotalSize() / 1024);
    }

    @Override
    public String actionName() {
        return "Http下载-开始";
    }
}
