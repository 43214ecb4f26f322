/*
 * Downloads files over HTTP in two ways. download() fetches a whole body asynchronously into a
 * byte array sized from Content-Length and reports it through DownloadListener. openStream()
 * blocks until a response arrives and returns a stream that copies the body into memory. Failed
 * attempts are retried after a delay of 2, 4, 6, then 8 seconds with no limit on attempts, while
 * 404 and 400 end the work. A list of in-flight file ids stops one id from starting twice, and
 * cancelAll() sets a flag the request path checks and cancels the calls carrying this instance's
 * tag.
 */
package com.zalnotix.vc.cdn;

import android.os.SystemClock;

import com.lordara.base.utils.Md5Util;
import com.zalnotix.vc.bean.DownloadBean;
import com.zalnotix.vc.util.CloseUtil;
import com.zalnotix.vc.util.LogUtil;
import com.zalnotix.vc.util.OkHttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CdnDownloader {

    /**
     * Taken from OkHttpUtil.INSTANCE at construction; request() queues on it and cancelAll()
     * searches its dispatcher, so only calls on this client can be cancelled.
     */
    private OkHttpClient httpClient;
    /**
     * Set on every request built by request(); cancelAll() compares it with each call's tag so it
     * cancels only this downloader's calls.
     */
    private String tag;

    /**
     * Holds ids between download() and their final onSuccess, and an id stays listed across all
     * its retries; it is read and changed only under this instance's lock.
     */
    private List<String> downloadingIds = new ArrayList<>();
    /**
     * Set by cancelAll() and never reset, so this instance starts no further requests afterwards;
     * volatile because OkHttp callback threads read it.
     */
    private volatile boolean cancelled = false;

    public interface DownloadListener {
        void onStart(String id, String url);

        /**
         * Also called on a 404 or 400 answer, with len 0, data null and errorMsg holding the
         * status code as text; errorTimes is the retry count and costTime is at least 1 ms.
         */
        void onSuccess(String id, int len, String url, byte[] data, long costTime, int errorTimes, String errorMsg);

        /**
         * Called after each chunk is copied, with the declared length and the bytes read so far.
         */
        void onProgress(String id, int total, int read);
    }

    public CdnDownloader() {
        httpClient = OkHttpUtil.INSTANCE.getHttpClient();
        tag = "CdnDownloader_" + SystemClock.elapsedRealtime();
    }

    /**
     * Blocks the calling thread and retries until OkHttpUtil.getResponse returns a response;
     * returns null if cancelled, on 404 or 400, or when the body is null.
     */
    public InputStream openStream(String url, final DownloadBean bean) {
        Response response = null;
        int retry = 0;
        OkHttpClient client = this.httpClient;
        while (response == null) {
            if (!client.equals(this.httpClient)) {
                break;
            }
            if (cancelled) {
                return null;
            }
            // The first pass waits 0 s, and later passes wait retry*2 s capped at 8, giving 2, 4,
            // 6, 8, 8 and so on.
            int delaySeconds = Math.min(retry * 2, 8);
            if (delaySeconds > 0) {
                try {
                    LogUtil.e("CdnDownloader", "请求数据流 url=" + url + "失败，" + delaySeconds + "s 后重试");
                    // An interrupt only cuts this wait short, and the loop goes on.
                    TimeUnit.SECONDS.sleep(delaySeconds);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            response = OkHttpUtil.getResponse(client, url);
            retry++;
        }
        if (response == null) {
            return null;
        }
        final ResponseBody body = response.body();
        if (response.code() == 404 || response.code() == 400 || body == null) {
            return null;
        }
        final InputStream inputStream = body.byteStream();
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Copies what is read; at the end the bytes are kept on the bean when their md5 matches its file id
        return new InputStream() {
            @Override
            public int read() throws IOException {
                return inputStream.read();
            }

            @Override
            public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
                int len = inputStream.read(buffer, byteOffset, byteCount);
                // The copy into bos and the check at end of stream happen only while bean.vd()
                // returns false.
                if (!bean.vd()) {
                    if (len < 0) {
                        // Runs on the read that returns -1 and hashes everything gathered; a
                        // mismatch leaves the bean's data unchanged.
                        byte[] data = bos.toByteArray();
                        String fileId = Md5Util.digestBytes(data);
                        LogUtil.d("CdnDownloader", "数据流下载完成， url: " + url + " md5: " + fileId);
                        if (fileId.equals(bean.getFileId())) {
                            bean.setData(data);
                        }
                    } else {
                        bos.write(buffer, 0, len);
                    }
                }
                return len;
            }

            @Override
            public int available() throws IOException {
                return inputStream.available();
            }

            @Override
            public void close() throws IOException {
                inputStream.close();
                bos.close();
            }

            @Override
            public String toString() {
                return inputStream.toString();
            }
        };
    }

    /**
     * Returns without any callback if fileId is already in flight. Otherwise it marks the id,
     * calls onStart on this thread and queues the first attempt with retry 0 and no buffer.
     */
    public void download(final String fileId, final String url, final DownloadListener listener) {
        if (isDownloading(fileId)) {
            return;
        }
        markDownloading(fileId);
        LogUtil.d("CdnDownloader", "download ：" + url);
        listener.onStart(fileId, url);
        // Taken once, so costTime in onSuccess spans every retry.
        final long startTime = SystemClock.elapsedRealtime();
        request(fileId, url, 0, startTime, listener, null);
    }

    private void request(final String fileId, final String downloadUrl, final int retry,
                         final long startTime, final DownloadListener listener, final byte[] buffer) {
        if (cancelled) {
            return;
        }
        Request request = new Request.Builder()
                .tag(tag)
                .url(downloadUrl).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (cancelled) {
                    return;
                }
                // A network failure drops the buffer, so the next attempt allocates a new one.
                retry(fileId, downloadUrl, retry, startTime, listener, null);
            }

            @Override
            public void onResponse(Call call, Response resp) {
                if (cancelled) {
                    return;
                }
                ResponseBody body = resp.body();
                if (resp.isSuccessful() && body != null) {
                    handleBody(fileId, downloadUrl, body, retry, startTime, listener, buffer);
                } else if (resp.code() == 404 || resp.code() == 400) {
                    unmarkDownloading(fileId);
                    long costTime = Math.max(1, SystemClock.elapsedRealtime() - startTime);
                    listener.onSuccess(fileId, 0, downloadUrl, null, costTime, retry, resp.code() + "");
                } else {
                    // Any other failed status is retried, and the buffer is kept.
                    retry(fileId, downloadUrl, retry, startTime, listener, buffer);
                }
            }
        });
    }

    private void handleBody(String fileId, String downloadUrl, ResponseBody body, int retry,
                            long startTime, DownloadListener listener, byte[] buffer) {
        long bodyLength = body.contentLength();
        // contentLength() is -1 when the length is unknown. Such bodies, empty ones and ones too
        // long for an int array are retried rather than read.
        if (bodyLength <= 0 || bodyLength > Integer.MAX_VALUE) {
            retry(fileId, downloadUrl, retry, startTime, listener, buffer);
            return;
        }
        int contentLength = (int) bodyLength;
        // An array from an earlier attempt is reused only when its length still matches.
        if (buffer == null || buffer.length != contentLength) {
            buffer = new byte[contentLength];
        }
        byte[] cache = new byte[2048];
        int len;
        int readLen = 0;
        boolean overflow = false;
        InputStream in = body.byteStream();
        try {
            while ((len = in.read(cache)) != -1) {
                // Stops if the server sends more than it declared, so nothing is written past the
                // buffer.
                if (len > contentLength - readLen) {
                    overflow = true;
                    break;
                }
                // For example, a 5000-byte body read as 2048, 2048 and 904 bytes ends with readLen
                // 5000 and three progress calls.
                System.arraycopy(cache, 0, buffer, readLen, len);
                readLen += len;
                listener.onProgress(fileId, contentLength, readLen);
                if (cancelled) {
                    // Leaves readLen short, so the check below calls retry(), and request() then
                    // returns because cancelled is set.
                    break;
                }
            }
        } catch (IOException e) {
            // An I/O error mid-body is only logged; the short readLen then leads to a retry.
            LogUtil.e("CdnDownloader", "cdn download exception", e);
        } finally {
            CloseUtil.closeStream(in);
        }
        if (overflow || readLen != contentLength) {
            retry(fileId, downloadUrl, retry, startTime, listener, buffer);
        } else {
            LogUtil.d("CdnDownloader", "请求成功: " + fileId);
            long costTime = Math.max(1, SystemClock.elapsedRealtime() - startTime);
            unmarkDownloading(fileId);
            listener.onSuccess(fileId, contentLength, downloadUrl, buffer, costTime, retry, "请求成功");
        }
    }

    /**
     * Sleeps on the calling thread, which for callbacks is an OkHttp thread, then starts the next
     * attempt with the count raised by one; retryTime 0 waits 2 s, and 3 or more waits 8 s.
     */
    private void retry(final String fileId, final String downloadUrl, int retryTime, final long startTime,
                       final DownloadListener listener, final byte[] buffer) {
        int retry = retryTime + 1;
        int delaySeconds = Math.min(8, retry * 2);
        try {
            LogUtil.e("CdnDownloader", "请求 fileId=" + fileId + ", url=" + downloadUrl + " 失败，" + delaySeconds + "s 后重试");
            TimeUnit.SECONDS.sleep(delaySeconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        request(fileId, downloadUrl, retry, startTime, listener, buffer);
    }

    public synchronized boolean isDownloading(String fileId) {
        return downloadingIds.contains(fileId);
    }

    private synchronized void markDownloading(String fileId) {
        downloadingIds.add(fileId);
    }

    private synchronized void unmarkDownloading(String fileId) {
        downloadingIds.remove(fileId);
    }

    /**
     * The flag is set before the lock is taken, so running callbacks stop at their next check.
     * Then the in-flight ids are cleared and every queued or running call with this tag is
     * cancelled.
     */
    public void cancelAll() {
        cancelled = true;
        synchronized (this) {
            downloadingIds.clear();
            Dispatcher dispatcher = httpClient.dispatcher();
            for (Call queuedCall : dispatcher.queuedCalls()) {
                if (queuedCall != null && tag.equals(queuedCall.request().tag())) {
                    queuedCall.cancel();
                }
            }
            for (Call runningCall : dispatcher.runningCalls()) {
                if (runningCall != null && tag.equals(runningCall.request().tag())) {
                    runningCall.cancel();
                }
            }
        }
    }
}
