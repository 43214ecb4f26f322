/*
 * Abstract base that holds the progress and timing of one download so report events can read it:
 * total and downloaded sizes, start and end times in milliseconds, and the URL, which doubles as
 * the file id. The counters are volatile, so values written by the downloading thread are visible
 * to a reporting thread.
 */
package com.zalnotix.base.download.downloader;

import android.text.TextUtils;

import com.zalnotix.base.download.core.DownloadTaskInfo;

import java.util.concurrent.TimeUnit;

public abstract class DownloadTask implements DownloadTaskInfo {

    volatile long startTime;
    volatile long endTime;
    volatile int totalSize;
    volatile int downloadedSize;
    String url;

    public void setUrl2(String url) {
        this.url = url;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public void setDownloadedSize(int downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public String getFileId() {
        return url;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    public int getElapsedSeconds() {
        // Truncates toward zero, so 2500 ms between start and end gives 2.
        return (int) TimeUnit.MILLISECONDS.toSeconds(endTime - startTime);
    }

    // 1: 未设置 fileId, 2: 已设置 fileId
    @Override
    public int getStatus() {
        return TextUtils.isEmpty(url) ? 1 : 2;
    }
}
