/*
 * Writes one framed message to a push socket when called. A frame is the type as two bytes, then a
 * two-byte body length, then the body. The body is the object serialized to JSON by Gson,
 * transformed by DictionaryUtils and encoded as UTF-8. call returns true once the bytes are
 * written and flushed, and otherwise throws.
 */
package com.zalnotix.base.push.socket;

import com.lordara.base.utils.ByteUtils;
import com.lordara.base.utils.DictionaryUtils;
import com.zalnotix.base.push.util.TaskRunner;
import com.zalnotix.base.reporter.EventReporter;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * <p>
 * 发送数据到服务器
 * </p>
 */
class SendTask implements Callable {

    private Socket socket;

    // 消息类型码
    private short msgType;

    // 消息文本体
    private Object body;

    public SendTask(Socket socket, short msgType, Object body) {
        this.socket = socket;
        this.msgType = msgType;
        this.body = body;
    }

    @Override
    public Object call() throws IOException {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        return writeBytes(buildPacket(msgType, body));
    }

    /**
     * 构造发送数据包
     */
    private byte[] buildPacket(short type, Object body) {
        //头信息
        List<byte[]> msgList = new ArrayList<>();
        //事件id 和 事件体长度
        msgList.add(TaskRunner.encodeShort(type));

        // With no body the frame is four bytes: the type, then a length of zero.
        if (body == null) {
            msgList.add(new byte[]{0x00, 0x00});
        } else {
            try {
                String msg = EventReporter.GSON.toJson(body);
                msg = DictionaryUtils.getDictionaryTextByType(true, msg, 48);
                byte[] msgBytes = msg.getBytes("utf-8");
                // The length counts UTF-8 bytes after the transform, not the characters of the
                // JSON text.
                msgList.add(ByteUtils.toBytes((short) msgBytes.length));

                //消息体进行编码，并添加
                msgList.add(msgBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ByteUtils.concat(msgList);
    }

    private boolean writeBytes(byte[] bytes) throws IOException {
        OutputStream outputStream = null;
        try {
            // The stream belongs to the socket and stays open after a successful write, so later
            // sends can use the same connection.
            outputStream = socket.getOutputStream();
            outputStream.write(bytes);
            outputStream.flush();
        } catch (Exception e) {
            // On failure the stream is closed, which with standard Java sockets also closes the
            // socket, and the exception is rethrown so call never returns false.
            closeQuietly(outputStream);
            e.printStackTrace();
            throw e;
        }
        return true;
    }

    private void closeQuietly(OutputStream closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
