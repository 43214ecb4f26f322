/*
 * Interface for the callbacks a download task reports through: start, resume with an IP and an
 * offset, error codes, task progress, and progress for each source item.
 */
package com.gartera.h.listener;

import com.gartera.download.DownloadSource;
import com.gartera.download.DownloadTask;

public interface TaskListener {
    public void onTaskStart(DownloadTask task);

    public void onTaskResume(DownloadTask task, String ip, long from);

    public void onTaskError(DownloadTask task, int e);

    public void onTaskProgress(DownloadTask task, int a, int limit, long p2p);

    public void onItemProgress(DownloadSource source, int index, long downloadCDN);
}
