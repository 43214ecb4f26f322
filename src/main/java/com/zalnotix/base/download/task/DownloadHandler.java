/*
 * Delivers download events, posted as messages, to a DownloadTask on the looper given at
 * construction. The task is held only weakly, so a queued message never keeps it alive. The
 * message code picks which task method runs, and arg1 or obj becomes its argument.
 */
package com.zalnotix.base.download.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalnotix.base.download.DownloadTask;
import com.zalnotix.base.download.error.DownloadError;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownloadHandler extends Handler {

    private WeakReference<DownloadTask> downloader;

    public DownloadHandler(Looper looper, DownloadTask downloader) {
        super(looper);
        this.downloader = new WeakReference<>(downloader);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the task has been garbage collected, the message is simply dropped.
        DownloadTask downloader = this.downloader.get();
        if (downloader == null) return;
        switch (msg.what) {
            // downloaded
            case 258:
                downloader.setFile((File) msg.obj, msg.arg1);
                break;
            // progress
            case 256:
                downloader.setPriority(msg.arg1);
                break;
            // cancel
            case 260:
                downloader.setError((DownloadError) msg.obj);
                break;
            // error
            case 259:
                downloader.reportError((DownloadError) msg.obj);
                break;
        }
    }
}
