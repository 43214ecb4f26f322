/*
 * Wraps another RequestBody to report upload progress. Content type and length come from the
 * wrapped body, and writeTo sends its bytes through a ForwardingSink that counts them. Whenever
 * the whole-number percentage rises, the new value is posted to the listener on the main thread
 * through HttpClientManager.postToMain, so each percentage value is reported at most once.
 */
package com.zalnotix.base.http.request.stream;

import java.io.IOException;

import com.zalnotix.base.http.callback.HttpProgressListener;
import com.zalnotix.base.http.request.client.HttpClientManager;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 上传请求体
 */
public class ProgressRequestBody extends RequestBody {

    private HttpProgressListener progressListener;
    private RequestBody body;
    private BufferedSink bufferedSink;

    public ProgressRequestBody(HttpProgressListener progressListener, RequestBody body) {
        this.progressListener = progressListener;
        this.body = body;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    /**
     * Wraps OkHttp's sink first in the counting sink, then in a buffer, and keeps the result in a
     * field. After the body is written, flush pushes the buffered tail through the counter.
     * Closing the buffer also closes the counting sink and the OkHttp sink beneath it.
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        // 为了方便统计上传进度，对BufferedSink进行装饰和包装
        bufferedSink = bufferedSink == null ? Okio.buffer(wrapSink(sink, progressListener)) : bufferedSink;
        // 写入
        body.writeTo(bufferedSink);
        // 必须调用flush，否则最后一部分数据可能不会被写入
        bufferedSink.flush();
        // 释放
        bufferedSink.close();
    }

    private Sink wrapSink(Sink sink, HttpProgressListener listener) {
        return new ForwardingSink(sink) {
            private long totalLength;
            private long bytesWritten;
            private int lastPercent = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The total length is read on the first write and kept for every later one.
                if (totalLength == 0) {
                    // 获得总的字节长度
                    totalLength = contentLength();
                }
                // 已经写入多少字节
                bytesWritten += byteCount;
                // For example, with totalLength 2048 and 512 bytes written, 100*512/2048 gives 25.
                // Multiplying before dividing, in long arithmetic, keeps partial progress that
                // bytesWritten/totalLength would round down to 0.
                final int percent = (int) (100 * bytesWritten / totalLength);
                // Only a higher percentage triggers a callback. Because lastPercent starts at 0, a
                // 0% value is never reported.
                if (lastPercent < percent) {
                    if (listener != null) {
                        HttpClientManager.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(percent);
                            }
                        });
                    }
                    lastPercent = percent;
                }
            }
        };
    }

}
