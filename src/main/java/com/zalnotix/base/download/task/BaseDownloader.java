/*
 * Provides the shared end of every download path. Results reach the handler held in the config as
 * Android messages, and HTTP success or failure events go to the DownloadReporter singleton. A
 * finished file passes through verifyAndComplete, which checks the MD5 when one is configured,
 * otherwise the package name when one is configured, and otherwise accepts the file. A passing
 * file produces message 258 with its length plus a success event. A failing file produces message
 * 259 with an MD5Error or PackageError, and the file is deleted.
 */
package com.zalnotix.base.download.task;

import android.text.TextUtils;

import com.lordara.base.utils.FileUtils;
import com.lordara.base.utils.Md5Util;
import com.zalnotix.base.download.bean.DownloadWayBean;
import com.zalnotix.base.download.downloader.DownloadReporter;
import com.zalnotix.base.download.downloader.DownloadTask;
import com.zalnotix.base.download.error.DownloadError;
import com.zalnotix.base.download.error.MD5Error;
import com.zalnotix.base.download.error.PackageError;
import com.zalnotix.base.download.http_download_report.event.HttpFail;
import com.zalnotix.base.download.http_download_report.event.HttpSuccess;
import com.zalnotix.base.download.utils.DownloadUtils;
import com.zalnotix.base.download.utils.FileInspector;

import java.io.File;

/**
 * Description : { 基类 }
 */
public abstract class BaseDownloader {

    /**
     * Subclasses append a suffix to this tag for their own log lines.
     */
    protected String tag = "FileDownloader";
    protected DownloadWayBean config = null;

    /**
     * Every message and check reads this config, so it and its handler must be non-null before any
     * method runs.
     */
    public BaseDownloader(DownloadWayBean config) {
        this.config = config;
    }

    protected void sendMessage(int msgId, Object result) {
        sendMessage(msgId, 0, 0, result);
    }

    /**
     * arg1 and arg2 travel in the Message fields of the same names, and result becomes its obj.
     */
    protected void sendMessage(int msgId, int arg1, int arg2, Object result) {
        config.handler.obtainMessage(msgId, arg1, arg2, result).sendToTarget();
    }

    protected void verifyAndComplete(DownloadTask task, File file, int length) {
        // A configured MD5 takes precedence, and the package check runs only when no MD5 is set.
        if (TextUtils.isEmpty(config.md5)) {
            verifyPackage(task, file, length);
        } else {
            verifyMd5(task, file, length);
        }
    }

    protected void reportError(DownloadTask task, DownloadError error) {
        // The error message is sent even when task is null, but the reporter event needs a task.
        sendMessage(259, error);
        if (task != null) {
            DownloadReporter.getInstance().reportHttpEvent(new HttpFail(task, error));
        }
    }

    protected void reportSuccess(DownloadTask task) {
        if (task != null) {
            // The end time is stamped just before the success event is built, so the event sees
            // the finished time.
            task.setEndTime(System.currentTimeMillis());
            DownloadReporter.getInstance().reportHttpEvent(new HttpSuccess(task));
        }
    }

    private void verifyPackage(DownloadTask task, File file, int length) {
        // With no package name configured, the file is accepted without inspection.
        if (!TextUtils.isEmpty(config.packageName)) {
            if (FileInspector.matchesStoredHash(config.context, file, config.packageName)) {
                onDownloadFinished(task, file, length);
            } else {
                String filePath = file.getAbsolutePath();
                String errMsg = "url is " + config.url + " \nfile package name is not right , fileSize = " + FileUtils.getFileSize(filePath) + " checkPackage = " + config.packageName + "\n cause by null";
                reportError(task, new PackageError(DownloadUtils.wrapInBrackets(errMsg)));
                // Deleting the rejected file means a later attempt cannot pick it up as a valid
                // local copy.
                FileUtils.deleteFile(filePath);
            }
        } else {
            onDownloadFinished(task, file, length);
        }
    }

    private void onDownloadFinished(DownloadTask task, File file, int length) {
        // The completion message carries the length in arg1 and the File as obj.
        sendMessage(258, length, 0, file);
        reportSuccess(task);
    }

    private void verifyMd5(DownloadTask task, File file, int length) {
        if (FileInspector.matchesMd5(file, config.md5)) {
            onDownloadFinished(task, file, length);
        } else {
            String filePath = file.getAbsolutePath();
            // The message records the actual digest next to the expected one to show the mismatch.
            String errMsg = "url is " + config.url + " \nfile md5 is not right , fileSize = " + FileUtils.getFileSize(filePath) + " fileMd5 = " + Md5Util.digestFilePath(file.getAbsolutePath()) + " checkMd5 = " + config.md5 + "\n cause by null";
            reportError(task, new MD5Error(DownloadUtils.wrapInBrackets(errMsg)));
            FileUtils.deleteFile(filePath);
        }
    }

}
