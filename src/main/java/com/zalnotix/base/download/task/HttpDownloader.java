/*
 * Downloads one file over HTTP in two asynchronous OkHttp steps. download checks the network and
 * the save location, then sends a HEAD request asking for a byte range. HeadCallback records
 * Content-Length in totalLength, and on a 206 it either completes from a verified local file or
 * resumes from the partial file's length. downloadFrom then sends a GET, and RangeCallback streams
 * the body into the file, feeding progress and success to the DownloadStateListener. Network,
 * storage, status and stream failures go through reportError from BaseDownloader, which sends the
 * error message and reports an HTTP failure event.
 */
package com.zalnotix.base.download.task;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lordara.base.bean.HttpStatusCode;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.FileUtils;
import com.lordara.base.utils.NetInfoUtils;
import com.lordara.base.utils.StorageUtils;
import com.zalnotix.base.download.DownloadManager;
import com.zalnotix.base.download.bean.DownloadWayBean;
import com.zalnotix.base.download.downloader.DownloadTask;
import com.zalnotix.base.download.error.DownloadError;
import com.zalnotix.base.download.error.HttpError;
import com.zalnotix.base.download.error.HttpHeadError;
import com.zalnotix.base.download.error.HttpIOError;
import com.zalnotix.base.download.error.HttpStatusCodeError;
import com.zalnotix.base.download.error.IOError;
import com.zalnotix.base.download.utils.DownloadUtils;
import com.zalnotix.base.download.utils.FileInspector;
import com.zalnotix.base.http.request.client.HttpClientManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Description : {http下载}
 */
public class HttpDownloader extends BaseDownloader {
    /**
     * Task passed to reports from download, prepareFile and HeadCallback; RangeCallback carries
     * its own task field.
     */
    private FileDownloader task = null;
    private OkHttpClient client = null;
    /**
     * Set by download and may be null, so the progress and success callbacks check it first.
     */
    private DownloadStateListener listener = null;
    private Call call = null;
    /**
     * 0 before the HEAD response and Content-Length after it. It is -1 when that header is missing
     * or not a number, and becomes the body length after a 200 GET.
     */
    private long totalLength = 0;
    /**
     * 0 until a GET response arrives, so errors raised earlier report status 0.
     */
    private int statusCode;
    private boolean canceled;
    /**
     * Size of the read buffer used to copy the body; the constructor replaces this default.
     */
    private int bufferSize = 2048;

    public HttpDownloader(DownloadWayBean config, FileDownloader task, OkHttpClient client, int bufferSize) {
        super(config);
        this.task = task;
        this.client = client;
        this.bufferSize = bufferSize;
        // The suffix makes log lines read FileDownloader_DownloadWayHttp.
        this.tag += "_DownloadWayHttp";
    }

    public void download(DownloadStateListener l) {
        listener = l;

        if (l != null) {
            // onStart fires before the network and storage checks, so when a check fails the
            // listener sees a start and no later listener call.
            l.onStart();
        }

        Logger.info(tag, config.url + " download with http...");

        //检测网络
        if (!checkNetwork(task)) {
            return;
        }

        //初始化文件
        File file = prepareFile();
        // prepareFile reports its own error, so returning is enough. It runs here before the HEAD
        // request, while totalLength is still 0 for a new downloader, and runs again once the GET
        // reveals the size.
        if (file == null) {
            return;
        }

        // With the SDK initialized, each call uses a derived client that adds the logging
        // interceptor as a network interceptor; otherwise the given client is used as is.
        if (DownloadManager.isInitialized()) {//如果SDK内部初始化
            call = client.newBuilder()
                    .addNetworkInterceptor(HttpClientManager.getInstance().getLoggingInterceptor())//配置日志拦截器
                    .build().newCall(buildHeadRequest());
        } else {
            call = client.newCall(buildHeadRequest());
        }

        try {
            // enqueue is asynchronous, so the result arrives later in HeadCallback. An exception
            // thrown while enqueueing is reported with status 596.
            call.enqueue(new HeadCallback(file));
        } catch (Exception e) {
            reportException(task, e, 596);
        }
    }

    private void reportException(DownloadTask task, Exception e, int status) {
        final String msg = e.toString();
        DownloadError error;

        // An IllegalArgumentException whose text mentions header becomes HttpHeadError, and any
        // other exception becomes HttpError. Both carry the given status.
        if (e instanceof IllegalArgumentException && msg.contains("header")) {
            error = new HttpHeadError(msg, status);
        } else {
            error = new HttpError(msg, status);
        }

        reportError(task, error);
    }

    private Request buildHeadRequest() {
        // The Range header bytes=0- lets a range-capable server answer 206, which HeadCallback
        // treats as the sign that resuming is possible.
        return new Request.Builder()
                .url(addFromParam(config.url))
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36")
                .addHeader("Range", "bytes=0-")
                .addHeader("Connection", "close")
                .head().build();
    }

    public void cancel() {
        // Cancelling stops the HEAD or GET in flight; with no call yet, only the flag is set.
        if (call != null) {
            call.cancel();
        }

        canceled = true;
    }

    private boolean checkNetwork(DownloadTask task) {
        if (!NetInfoUtils.isConnected(config.context)) {
            // The error reports statusCode, which is still 0 when no GET has answered.
            String errMsg = " url is " + config.url + " \n errMsg is " + "network not connected , can't download!";
            reportError(task, new HttpError(DownloadUtils.wrapInBrackets(errMsg), statusCode));
            return false;
        }
        return true;
    }

    private String addFromParam(String url) {
        HttpUrl src = HttpUrl.parse(url);
        return src != null ? src.newBuilder().addQueryParameter("from_base", String.valueOf(10071)).toString() : url;
    }

    private void closeBody(ResponseBody body) {
        // Close errors are printed and swallowed, so cleanup does not replace the outcome already
        // reported.
        if (body != null) {
            try {
                body.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean tryUseLocalFile(File file, DownloadTask task) {
        // The checks short-circuit in order: the file exists, its length matches totalLength, then
        // FileInspector.verifyFile passes with the configured MD5 and package name. Only a file
        // passing all three is completed without downloading.
        boolean isLocalFileVerified = FileUtils.isFileExists(file)
                && FileInspector.hasExpectedLength(file, totalLength)
                && FileInspector.verifyFile(config.context, file, config.md5, config.packageName, true);
        // verifyAndComplete checks the file again and sends the completion message with length 0,
        // since nothing was downloaded. The listener's onSuccess is not called on this path.
        if (isLocalFileVerified) {
            // No need to download
            verifyAndComplete(task, file, 0);
            return true;
        }
        return false;
    }

    private void downloadFrom(DownloadTask task, long offset) {
        // The client choice matches the HEAD request, so both requests are logged alike.
        if (DownloadManager.isInitialized()) {//如果SDK内部初始化
            call = client.newBuilder()
                    .addNetworkInterceptor(HttpClientManager.getInstance().getLoggingInterceptor())//配置日志拦截器
                    .build().newCall(buildRangeRequest(offset));
        } else {
            call = client.newCall(buildRangeRequest(offset));
        }

        try {
            // RangeCallback receives the offset so it knows whether to append to the file.
            call.enqueue(new RangeCallback(task, offset));
        } catch (Exception e) {
            reportException(task, e, 596);
        }
    }

    private Request buildRangeRequest(long offset) {
        Request.Builder builder = new Request.Builder()
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36")
                .addHeader("Connection", "close")
                .url(addFromParam(config.url));
        // Offset 0 sends no Range header and asks for the whole file, while offset 4000 sends
        // bytes=4000- for the rest.
        if (offset > 0) {
            builder.header("Range", "bytes=" + offset + "-");
        }
        return builder.build();
    }

    /*
     *    准备存储路径
     * @return  null 表明不可下载
     */
    @Nullable
    private File prepareFile() {
        // 初始化存储路径
        initSavePath();
        // initSavePath may fill in a default directory. An empty result is reported as an IOError
        // and stops the download.
        if (TextUtils.isEmpty(config.savePath)) {
            String errMsg = " url is " + config.url + "\n initing default save path fail , sd and data can't use!" + "\n http status code is " + statusCode + "\n cause by null";
            reportError(task, new IOError(DownloadUtils.wrapInBrackets(errMsg), statusCode));
            return null;
        }

        // Directories are created and then checked, so a failed creation is caught here rather
        // than when the output stream opens.
        FileUtils.createDirs(config.savePath);
        if (!FileUtils.isDirExists(config.savePath)) {
            String errMsg = " url is " + config.url + "\n creating save path fail , The save path is " + config.savePath + "\n http status code is " + statusCode + "\n cause by null";
            reportError(task, new IOError(DownloadUtils.wrapInBrackets(errMsg), statusCode));
            return null;
        }

        // Space is checked against totalLength, so the result depends on the size known at the
        // time of the call, which is 0 or -1 before a length is known.
        if (!StorageUtils.hasEnoughSpace(config.savePath, totalLength)) {
            String errMsg = " url is " + config.url + "\n storage not enough \n path is " + config.savePath + "\n totalFileSize is " + totalLength + "\n availableBytes is " + StorageUtils.getAvailableBytes(config.savePath) + "\n http status code is " + statusCode + "\n cause by null";
            reportError(task, new IOError(DownloadUtils.wrapInBrackets(errMsg), statusCode));
            return null;
        }

        // The File is only named here; RangeCallback creates it on disk when it opens the output
        // stream.
        return new File(config.savePath, config.saveName);
    }

    /*
     *   若未指定存储路径，此处会分配默认存储路径
     */
    private void initSavePath() {
        // The resolved directory is stored back into config, so later calls and other users of the
        // config see the same path.
        config.savePath = DownloadUtils.resolveSaveDir(config.context, config.savePath);
    }

    /**
     * Callback for HEAD request
     */
    private class HeadCallback implements Callback {
        /**
         * Target file chosen before the HEAD request, used to look for a complete or partial local
         * copy.
         */
        private File file;

        public HeadCallback(File file) {
            this.file = file;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            final String msg = e.toString();
            // No HTTP response exists on this path, so HttpStatusCode derives the status from the
            // exception text.
            final int status = HttpStatusCode.getExceptionCode(msg);
            final String errMsg = " url(head) is " + config.url + "\n http request fail\n http status code is " + status + "\n errMsg is " + msg + "\n cause by " + (e.getCause() == null ? "null" : e.getCause().toString());
            reportError(task, new HttpError(DownloadUtils.wrapInBrackets(errMsg), status));
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                // A missing header makes Long.valueOf(null) throw NumberFormatException, so both
                // missing and malformed values give -1.
                totalLength = Long.valueOf(response.header("Content-Length"));
            } catch (NumberFormatException e) {
                totalLength = -1;
            }
            // A HEAD response has no body to read, so it is closed right away to release the
            // connection.
            closeBody(response.body());
            handleHeadResponse(response);
        }

        private void handleHeadResponse(Response response) {
            Logger.info(tag, "onResponse length " + totalLength + " rspCode : " + response.code());
            long length = 0;
            // Only a 206 with a positive length enables reuse or resume. A 200, any other code or
            // an unknown length downloads from byte 0, and a failing status then surfaces from the
            // GET.
            boolean isPartialContent = response.code() == 206;
            if (isPartialContent && totalLength > 0) {
                // A complete, verified local copy ends the flow here without any GET.
                if (tryUseLocalFile(file, task)) {
                    Logger.debug(tag, "The file is exiting, get file from loacal!");
                    return;
                }
                if (FileUtils.isFileExists(file)) {
                    // The resume point is the existing file length: with 4000 of 10000 bytes on
                    // disk, the GET asks for bytes=4000-.
                    length = file.length();
                    Logger.info(tag, "The file contains partial content[" + length + "/" + totalLength + "]");
                } else {
                    Logger.info(tag, "The file is not created, download from the beginning!");
                }
            } else {
                Logger.info(tag, "Fail to get file length, download from the beginning!");
            }
            downloadFrom(task, length);
        }
    }

    /**
     * Callback for GET request
     */
    private class RangeCallback implements Callback {

        private DownloadTask task;
        /**
         * Offset this GET started from; a positive value makes the output stream append.
         */
        private long offset;

        public RangeCallback(DownloadTask task, long offset) {
            this.task = task;
            this.offset = offset;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            final String msg = e.toString();
            final int status = HttpStatusCode.getExceptionCode(msg);
            final String errMsg = " url(get) is " + config.url + "\n http request fail\n http status code is " + status + "\n errMsg is " + msg + "\n cause by " + (e.getCause() == null ? "null" : e.getCause().toString());
            reportError(task, new HttpError(DownloadUtils.wrapInBrackets(errMsg), status));
        }

        @Override
        public void onResponse(Call call, Response response) {
            // Stored in the outer field so reportBadStatus and the error messages below show this
            // code.
            statusCode = response.code();

            final ResponseBody body = response.body();
            if (statusCode == 200 || statusCode == 206) {
                // contentLength covers this body only and is -1 when the server does not declare
                // it.
                long length = body.contentLength();
                Logger.info(tag, "onResponse " + body);
                Logger.info(tag, "onResponse length " + length);
                // On 200 the body is the whole file, so its length becomes totalLength. On 206 the
                // body is only the remainder, so the HEAD length stays. Example: HEAD 10000,
                // offset 4000 and a 206 body of 6000 keep totalLength at 10000.
                totalLength = statusCode == 200 ? length : totalLength;
                // The task's total size is this body's length, narrowed to int.
                task.setTotalSize((int) length);
                if (totalLength == 0) {
                    closeBody(body);
                }

                // Second storage check, now with the length learned from the response.
                File file = prepareFile();
                if (file == null) {
                    closeBody(body);
                    return;
                }

                Logger.info(tag, "onResponse file length " + file.length() + "  " + totalLength);

                // Bytes already on disk before writing; they count toward progress, so a resumed
                // download starts at its old percentage.
                long cachedLength = file.length();
                InputStream ins = null;
                OutputStream os = null;

                try {
                    ins = body.byteStream();
                    // Append mode is used only when resuming; offset 0 truncates any existing
                    // file.
                    os = new FileOutputStream(file, offset > 0);

                    int len;
                    int count = 0;
                    int percent = 0;
                    byte[] buf = new byte[bufferSize];

                    Logger.info(tag, config.url + " write data to " + file.getAbsolutePath());
                    try {
                        while ((len = ins.read(buf)) != -1) {
                            os.write(buf, 0, len);
                            count += len;
                            task.setDownloadedSize(count);
                            // Percent of the whole file: 4000 cached plus 1000 read of 10000 gives
                            // 50. onProgress runs only when this integer changes, not on every
                            // buffer.
                            int p = (int) (((float) (count + cachedLength) / totalLength) * 100);
                            if (p != percent) {
                                percent = p;
                                if (listener != null) {
                                    listener.onProgress(p);
                                }
                            }
                        }
                        Logger.info(tag, "onResponse final size " + file.length());

                        // The GET path ends with the listener's onSuccess and does not call
                        // verifyAndComplete.
                        if (listener != null) {
                            listener.onSuccess(file.getAbsolutePath());
                        }

                    } catch (IOException ex) {
                        // Read or write failures during the copy become HttpIOError, while
                        // failures opening the streams fall to the outer catch as HttpError.
                        final String errMsg = " url is " + config.url + "\n writing data to file fail \n errMsg is " + ex.toString() + "\n cause by " + (ex.getCause() == null ? null : ex.getCause().toString()) + "\n http status code is " + statusCode;
                        reportError(task, new HttpIOError(DownloadUtils.wrapInBrackets(errMsg), statusCode));
                    }

                } catch (Exception e1) {
                    final String errMsg = " url is " + config.url + "\n downloading fail  \n errMsg is " + e1.toString()
                            + "\n cause by " + (e1.getCause() != null ? e1.getCause().toString() : null)
                            + "\n http status code is " + statusCode;
                    reportError(task, new HttpError(DownloadUtils.wrapInBrackets(errMsg), statusCode));

                } finally {
                    // Each close is attempted on its own, so one failing close does not skip the
                    // others.
                    if (ins != null) {
                        try {
                            ins.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    closeBody(body);
                }

            } else {
                // Any code other than 200 or 206 is reported as HttpStatusCodeError without
                // touching the file.
                reportBadStatus();
                closeBody(body);
            }
        }

        private void reportBadStatus() {
            // The message adds the text HttpStatusCode gives for the code.
            final String errMsg = " url(get) is " + config.url + "\n http status code is not 200/206 , so will not download file \n http status code is " + statusCode + "\n code dec is " + HttpStatusCode.getHttpStatusMsg(statusCode);
            reportError(task, new HttpStatusCodeError(DownloadUtils.wrapInBrackets(errMsg), statusCode));
        }
    }

}
