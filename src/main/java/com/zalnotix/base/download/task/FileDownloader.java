/*
 * Drives one download in a fixed order: validate url2, look for an existing local file, then try
 * p2p, which falls back to udp unless p2pEnabled is set, and from udp failure to http. Worker
 * callbacks post codes 256 (progress), 258 (file ready), 259 (error) and 260 (cancel) to a
 * main-looper DownloadHandler whose target is the DownloadTask callback, so results reach it on
 * the main thread. State moves from 0 to 1 when a download begins, and to 2 on completion or
 * error. The four config setters take effect only while state is 0, and registered listeners
 * receive start, progress, completion and error notices.
 */
package com.zalnotix.base.download.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.lordara.base.debug.logger.Logger;
import com.zalnotix.base.download.DownloadListener;
import com.zalnotix.base.download.DownloadManager;
import com.zalnotix.base.download.DownloadTask;
import com.zalnotix.base.download.core.IDownloadTask;
import com.zalnotix.base.download.bean.DownloadWayBean;
import com.zalnotix.base.download.downloader.BaseDownloadTask;
import com.zalnotix.base.download.downloader.DownloadReporter;
import com.zalnotix.base.download.error.DownloadError;
import com.zalnotix.base.download.error.P2pError;
import com.zalnotix.base.download.error.PrependCancelError;
import com.zalnotix.base.download.error.URLError;
import com.zalnotix.base.download.http_download_report.event.HttpFail;
import com.zalnotix.base.download.http_download_report.event.HttpStart;
import com.zalnotix.base.download.utils.DownloadUtils;
import com.zalnotix.base.download.utils.FileFinder;
import com.zalnotix.base.download.utils.FileInspector;
import com.zalnotix.base.download.utils.FilePaths;
import com.zalnotix.base.generalness.Generalness;
import com.zalnotix.p2p.P2PParams;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;

public class FileDownloader extends BaseDownloadTask {

    private Context context;
    private OkHttpClient httpClient;
    /**
     * Its target is callback, not this object, so every postMessage ends up as a call on callback.
     */
    private Handler handler;
    private DownloadTask callback;

    // 0: wait, 1: downloading, 2: over
    private int state = 0;
    private int progress = 0;
    /**
     * Set only when the http way starts; while it is true, onStop reports state 1 through the udp
     * way.
     */
    private boolean restart;
    private boolean p2pEnabled;
    /**
     * Copy-on-write lets listeners be added or cleared while a notification loop iterates, without
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    private String fileName;
    private String filePath;
    private String fileExt;
    private String fileId;
    private String folder;
    private String url2;
    private P2PParams params;

    private P2pDownloadWay p2pWay;
    private UdpDownloadWay udpWay;
    private HttpDownloader httpDownloader;
    /**
     * Passed unchanged to HttpDownloader.
     */
    private int blockSize = 2048;

    private boolean started;
    private boolean finished;

    public FileDownloader(Context context, OkHttpClient httpClient, DownloadTask callback) {
        this.context = context;
        this.httpClient = httpClient;
        this.callback = callback;
        this.handler = new DownloadHandler(context.getMainLooper(), callback);
    }

    @Override
    public void start() {

        // An invalid url2 is reported as a URLError through message 259, and nothing else runs,
        // whatever the state.
        if (!FileInspector.isValidUrl(url2)) {
            failInvalidUrl();
            return;
        }
        Logger.info("FileDownloader", "downloader status checked.");
        switch (state) {
            case 0:
                findLocalFile();
                break;
            // Already downloading: the last known progress is re-posted instead of a second
            // download being started.
            case 1:
                Logger.info("FileDownloader", url2 + " is downloading... progress is " + progress);
                postMessage(256, progress, 0, null);
                break;
            case 2:
                Logger.info("FileDownloader", url2 + " is download complete...");
                break;

        }
    }

    @Override
    public IDownloadTask setUrl(String url) {
        // Stores the argument into fileName only while idle; once a download has begun the call is
        // ignored, so configure before start().
        fileName = isIdle() ? url : fileName;
        return this;
    }

    @Override
    public IDownloadTask setP2pParams(P2PParams params) {
        this.params = isIdle() ? params : this.params;
        return this;
    }

    @Override
    public IDownloadTask setCheckMd5(String checkMd5) {
        // The value lands in url2, which start() validates and which the requests and every log
        // line use.
        url2 = isIdle() ? checkMd5: url2;
        return this;
    }

    @Override
    public IDownloadTask setFileName(String fileName) {
        // Stores the argument into folder while idle; otherwise the call is ignored.
        folder = isIdle() ? fileName : folder;
        return this;
    }

    @Override
    public void setListener(DownloadListener listener) {
        addListener(false, listener);
    }

    /**
     * A null or already present listener is skipped, and clear empties the list first. The current
     * progress is then re-posted as message 256, and this task is registered with DownloadManager.
     */
    public void addListener(boolean clear, DownloadListener listener) {
        if (clear) {
            listeners.clear();
        }

        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        Logger.info("FileDownloader", "download listener list : " + listeners.toString());
        postMessage(256, progress, 0, null);
        DownloadManager.setListener(this);
    }

    public void start(String url) {
        // State 1 is set before the download starts, so a repeated start() only re-posts progress.
        state = 1;
        notifyStart(url);
        startDownload();
    }

    private void notifyStart(final String path) {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onStart(callback, path);
                }
            }
        };
        // Start notices go out on the main thread via Generalness, while progress and completion
        // notices run on whichever thread calls setProgress or setFile.
        Generalness.getInstance().postOnMainThread(run);
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        for (DownloadListener listener : listeners) {
            listener.onProgress(callback, progress);
        }
    }

    // type: 0 exist, 1 p2p, 2 http, 3 udp
    @Override
    public void setFile(File file, int type) {
        // Completion first pushes progress 100 to every listener, then marks the task as over.
        setProgress(100);
        state = 2;
        String typeString = "";
        boolean isExist = false;
        switch (type) {
            case 0:
                typeString = "EXIST";
                isExist = true;
                break;
            case 1:
                typeString = "P2P";
                break;
            case 2:
            // A file fetched over http or udp is offered for p2p sharing when a p2p way exists;
            // share() does nothing without a file id.
            case 3:
                typeString = type == 2 ? "HTTP" : "UDP";
                if (p2pWay != null) {
                    p2pWay.share(file.getAbsolutePath());
                }
                break;
        }

        Logger.info("FileDownloader", "download success ："
                + file.getAbsolutePath() + ", with " + typeString);
        releaseResources();
        for (DownloadListener listener : listeners) {
            // isExist is true only for type 0, the local file found by findLocalFile.
            listener.onComplete(callback, file, isExist, type);
        }
        // Only http completions report state 1, and reportState acts only when a udp way exists.
        if (TextUtils.equals(typeString, "HTTP")) {
            reportState(1);
        }
    }

    @Override
    public void setError(final DownloadError error) {
        Logger.error("FileDownloader", url2 + " fail because of \n" + error.getMessage());
        // State becomes 2 and listeners get a recoverable error (last argument true), unless
        // getStatus() already returns 2; then state resets to 0 and no listener is told. Example:
        // a cancel while getStatus() is 1 gives state 2 and an onError call.
        state = getStatus() == 2 ? 0 : 2;
        // Subtasks are cancelled and pending messages dropped before any listener is told.
        onStop();
        if (state == 0) return;
        for (DownloadListener listener : listeners) {
            listener.onError(callback, url2, error, true);
        }
    }

    @Override
    public void reportError(final DownloadError error) {
        Logger.error("FileDownloader", url2 + " fail because of \n" + error.getMessage());
        // Unlike setError, this always ends the task with state 2, releases DownloadManager
        // resources and reports a non-recoverable error (false).
        state = 2;
        onStop();
        releaseResources();
        for (DownloadListener listener : listeners) {
            listener.onError(callback, url2, error, false);
        }
    }

    @Override
    public DownloadTask getDownloader() {
        return callback;
    }

    @Override
    public void cancel() {
        // Cancellation is asynchronous: a PrependCancelError is queued as message 260 and handled
        // on the main looper by callback.setError.
        sendMessage(260, new PrependCancelError());
    }

    @Override
    public IDownloadTask setPriority(int priority) {
        // Writes the value straight into state, which isFinished, isIdle and getSavePath read; any
        // value other than 0, 1 or 2 makes getSavePath return unknown.
        state = priority;
        return this;
    }

    @Override
    public boolean isFinished() {
        return state == 2;
    }

    @Override
    public String getUrl() {
        return url2;
    }

    @Override
    public String getSavePath() {
        // Returns a state label, not a path.
        switch (state) {
            case 0:
                return "wait";
            case 1:
                return "downloading";
            case 2:
                return "over";
        }
        return "unknown";
    }

    @Override
    public boolean isPaused() {
        return finished;
    }

    @Override
    public boolean isCanceled() {
        return started;
    }

    private void sendMessage(int what, Object obj) {
        postMessage(what, 0, 0, obj);
    }

    private void postMessage(int what, int arg1, int arg2, Object obj) {
        // obtainMessage takes a pooled Message, and sendToTarget queues it on the handler's
        // looper.
        handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    private boolean isIdle() {
        return state == 0;
    }

    private void releaseResources() {
        DownloadManager.release();
    }

    private void onStop() {
        cancelSubTasks();
        // Passing null removes every pending message and callback on this handler, so queued
        // progress or results from stopped workers are never delivered.
        handler.removeCallbacksAndMessages(null);
        if (restart) {
            reportState(1);
        }
    }

    private void reportState(int state) {
        if (udpWay != null) {
            udpWay.reportProgress(state, getDownloadedSize());
        }
    }

    private void cancelSubTasks() {
        if (udpWay != null) {
            udpWay.cancel();
        }
        if (p2pWay != null) {
            p2pWay.cancel();
        }
        if (httpDownloader != null) {
            httpDownloader.cancel();
        }
    }

    private void reportFail(BaseDownloadTask downloader, DownloadError error) {
        sendMessage(259, error);
        if (downloader != null) {
            DownloadReporter.getInstance().reportHttpEvent(new HttpFail(downloader, error));
        }
    }

    private void findLocalFile() {
        resolveFilePath();
        Logger.info("FileDownloader", url2 + " try to find the file in download path ...");
        File target = FileFinder.findFile(context, filePath, fileName, folder, fileId, false);
        // A null or missing file leads to a real download; otherwise message 258 carries the file
        // with type 0, so setFile treats it as already present.
        if (target == null || !target.exists()) {
            Logger.warn("FileDownloader", url2 + " not find the file in download path，need to download ...");
            start(url2);
        } else {
            Logger.info("FileDownloader", url2 + " don't need to download, the file has in download path ...");
            postMessage(258, 0, 0, target);
        }
    }


    private void resolveFilePath() {
        // With p2p params of positive size, filePath is always rebuilt from url2, params and
        // fileExt. Otherwise an empty filePath is built the same way, and a set filePath only gets
        // fileExt appended, e.g. a with .apk becomes a.apk.
        if (this.params != null && this.params.size > 0L) {
            filePath = FilePaths.buildFileName(url2, params, fileExt);
        } else if (TextUtils.isEmpty(filePath)) {
            filePath = FilePaths.buildFileName(url2, params, fileExt);
        } else {
            filePath = !TextUtils.isEmpty(fileExt) ? (filePath + fileExt) : filePath;
        }
    }

    private void failInvalidUrl() {
        String message = " url is " + url2 + "\n url is invalid , can't request\n cause by null";
        reportFail(this, new URLError(DownloadUtils.wrapInBrackets(message)));
    }

    private DownloadWayBean createRequest() {
        // Each way gets a fresh bean carrying the shared handler and this task.
        DownloadWayBean DownloadWayBean = new DownloadWayBean(context, url2, handler,
                folder, fileId, filePath, fileName, this);
        return DownloadWayBean;
    }


    // Tries p2p first, then falls back to udp and finally http.
    private void startDownload() {
        // restart stays false for the p2p and udp ways; only the http way sets it.
        restart = false;
        Logger.info("FileDownloader", url2 + " ****** start download ******");
        p2pWay = new P2pDownloadWay(createRequest(), params);
        p2pWay.download(new DownloadStateListener() {
            @Override
            public void onProgress(int progress) {
                postMessage(256, progress, 0, null);
            }

            @Override
            public void onSuccess(String path) {
                // Type 1 marks a p2p result in setFile.
                p2pWay.verifyAndComplete(FileDownloader.this, new File(path),
                        1);
            }

            @Override
            public void onFail(String msg) {
                onP2pFail(msg);
            }
        });
    }

    private void onP2pFail(String msg) {
        // With p2pEnabled set, a p2p failure is final and is reported as a P2pError; otherwise the
        // udp way is tried next.
        if (p2pEnabled) {
            sendMessage(259, new P2pError(DownloadUtils.wrapInBrackets(msg)));
        } else {
            Logger.warn("FileDownloader", p2pWay.config.url + " | p2p switch to udp because " + msg);
            switchToUdp();
        }
    }

    private void switchToUdp() {
        restart = false;
        udpWay = new UdpDownloadWay(createRequest());
        // Only failure is handled here, by moving on to the http way.
        udpWay.download(new DownloadStateListener() {
            @Override
            public void onFail(String msg) {
                switchToHttp();
            }
        });
    }


    private void switchToHttp() {
        // Marks the http stage, so a later stop reports state 1 through the udp way.
        restart = true;
        httpDownloader = new HttpDownloader(createRequest(), FileDownloader.this, httpClient, blockSize);
        httpDownloader.download(new DownloadStateListener() {
            @Override
            public void onStart() {
                // Resets the timing and size counters for the http attempt. When the p2p params
                // carry a file id, that id and its size are reused for reporting; otherwise they
                // are cleared.
                setStartTime(System.currentTimeMillis());
                setDownloadedSize(0);
                if (p2pWay != null && DownloadUtils.hasFileId(p2pWay.getParams())) {
                    setUrl2(p2pWay.getParams().fileId);
                    setTotalSize((int) p2pWay.getParams().size);
                } else {
                    setUrl2(null);
                    setTotalSize(0);
                }
                DownloadReporter.getInstance().reportHttpEvent(new HttpStart(FileDownloader.this));
            }

            @Override
            public void onProgress(int progress) {
                postMessage(256, progress, 0, null);
            }

            @Override
            public void onSuccess(String path) {
                // Type 2 marks an http result in setFile.
                httpDownloader.verifyAndComplete(FileDownloader.this, new File(path),
                        2);
            }
        });

    }
}
