/*
 * Streams bytes from a StreamPipe into OkHttp's sink as they arrive. writeTo polls the pipe: once
 * a full buffer is available, or the pipe is closed, it reads and writes; otherwise it sleeps 20
 * ms and polls again. The loop stops when read returns -1. Then, even if an exception ended the
 * loop, it closes the output stream, the sink and the pipe. No content length is declared, so
 * OkHttp sends the body with unknown length.
 */
package com.zalnotix.base.http.request.stream;

import android.os.SystemClock;

import java.io.IOException;
import java.io.OutputStream;

import com.lordara.base.debug.logger.Logger;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * 从 StreamPipe 读取数据写入请求体
 */
public class PipeRequestBody extends RequestBody {
    private StreamPipe pipe;

    public PipeRequestBody(StreamPipe pipe) {
        this.pipe = pipe;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        OutputStream os = null;
        try {
            os = sink.outputStream();
            // The buffer length equals the pipe's buffer size, so isReadable waits for that many
            // bytes before each read. Once the pipe is closed, whatever is left is read regardless
            // of size.
            byte[] buffer = new byte[pipe.getBufferSize()];
            while (true) {
                if (pipe.isReadable(buffer)) {
                    int count = pipe.read(buffer);
                    if (count == -1) {
                        break;
                    } else {
                        os.write(buffer, 0, count);
                    }
                } else {
                    Logger.debug("#123", "waitting data...");
                    SystemClock.sleep(20);
                }
            }
        } catch (Exception e) {
            // The exception is printed and not rethrown, so writeTo still reaches finishWrite and
            // returns normally, with only the bytes written so far.
            e.printStackTrace();
        } finally {
            finishWrite(sink, os);
        }
    }

    private void finishWrite(BufferedSink sink, OutputStream os) throws IOException {
        if (os != null) {
            os.flush();
            os.close();
        }
        sink.close();
        if (pipe != null) {
            pipe.close();
        }
    }


}
