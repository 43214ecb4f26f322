/*
 * Pairs an input stream with an output stream and a closed flag that PipeRequestBody polls.
 * isReadable turns true once a full buffer of bytes is available or the output side has been
 * closed. The reader can then drain the rest until read returns -1. close shuts the output first,
 * which sets the flag, and then the input.
 */
package com.zalnotix.base.http.request.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 连接一条输入流和一条输出流的管道
 */
public class StreamPipe {
    private InputStream input;
    private OutputStream output;
    private int bufferSize;
    private AtomicBoolean closed;

    public boolean isReadable(byte[] buffer) {
        // After close, a read may return fewer bytes than a full buffer before finally returning
        // -1.
        return isAvailable(buffer) || closed.get();
    }

    public boolean isAvailable(byte[] buffer) {
        try {
            // An IOException from available is treated as "not enough data" rather than passed on.
            return input.available() >= buffer.length;
        } catch (IOException e) {
            return false;
        }
    }

    public int read(byte[] buffer) throws IOException {
        return input.read(buffer);
    }

    public void close() {
        closeOutput();
        closeInput();
    }

    public void closeInput() {
        try {
            input.close();
        } catch (IOException ignore) {
        }
    }

    public void closeOutput() {
        try {
            output.close();
        } catch (IOException ignore) {
        }
        // Set even if closing the output threw, so a waiting reader still stops polling.
        closed.set(true);
    }

    public int getBufferSize() {
        return bufferSize;
    }
}
