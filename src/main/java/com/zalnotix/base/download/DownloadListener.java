/*
 * Callback a download task reports to: on start, on progress, on completion with the file and an
 * error code, and on error with a cancel flag.
 */
package com.zalnotix.base.download;

import com.zalnotix.base.download.error.DownloadError;

import java.io.File;

/**
 * Download listener
 */
public interface DownloadListener {


    void onProgress(DownloadTask task, int progress);

    void onComplete(DownloadTask task, File file, boolean isSearcher, int errCode);

    void onStart(DownloadTask task, String msg);

    void onError(DownloadTask task, String msg, DownloadError error, boolean taskCanceled);

}
