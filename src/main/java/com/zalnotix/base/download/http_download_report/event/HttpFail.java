/*
 * Report event for a failed HTTP download, carrying the progress percentage plus the error id,
 * message and HTTP status code taken from the DownloadError.
 */
package com.zalnotix.base.download.http_download_report.event;

import com.zalnotix.base.download.downloader.DownloadTask;
import com.zalnotix.base.download.error.DownloadError;

/**
 * Http 下载失败
 *
 */
public class HttpFail extends HttpEvent {

    int proportion;  // 失败时的下载百分比
    int reason;      // 错误码
    String errMsg;   // 错误详情
    int httpStatusCode;

    public HttpFail(DownloadTask task, DownloadError error) {
        super(task.getStatus(), task.getFileId(), task.getUrl(), task.getTotalSize() / 1024);
        int totalSize = task.getTotalSize();
        // Same integer percentage as for a cancel; a zero total gives 0 rather than an
        // ArithmeticException.
        this.proportion = totalSize == 0 ? 0 : task.getDownloadedSize() * 100 / totalSize;
        this.reason = error.getId();
        this.errMsg = error.getMessage();
        this.httpStatusCode = error.getHttpStatusCode();
    }

    @Override
    public String actionName() {
        return "Http下载-失败";
    }
}
