/*
 * Describes one download as the manager sees it. It covers lifecycle control and state queries,
 * plus chainable setters for url, priority, P2P parameters, file name and MD5 check. It also has
 * hooks through which progress, errors and the finished file are pushed in. getDownloader links it
 * to the concrete task object that the manager queues and runs.
 */
package com.zalnotix.base.download.core;

import com.zalnotix.base.download.DownloadListener;
import com.zalnotix.base.download.error.DownloadError;
import com.zalnotix.p2p.P2PParams;

import java.io.File;

/**
 * Description : { 下载任务 }
 */
public interface DownloadTask {

    void start();

    void cancel();

    boolean isPaused();

    boolean isCanceled();

    boolean isFinished();

    DownloadTask setPriority(int priority);

    DownloadTask setUrl(String url);

    DownloadTask setP2pParams(P2PParams params);

    DownloadTask setFileName(String fileName);

    DownloadTask setCheckMd5(String md5);

    String getSavePath();

    String getUrl();

    String getFileId();

    int getStatus();

    void setListener(DownloadListener listener);

    void setError(DownloadError error);

    void setProgress(int progress);

    void reportError(DownloadError error);

    void setFile(File file, int length);

    /**
     * DownloadManagerImpl.addTask puts this returned object, not the interface instance, into its
     * waiting queue.
     */
    com.zalnotix.base.download.DownloadTask getDownloader();
}
