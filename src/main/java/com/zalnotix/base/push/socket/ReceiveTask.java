/*
 * Runs on its own thread and reads framed push messages from a connected socket until the stream
 * ends or a read fails. Each read is joined to any bytes left over from the last one. Bytes 1–2
 * give the event id, which selects heartbeat, restart, reply or a message whose body is read from
 * byte 5, with its length in bytes 3–4. Incomplete frames and trailing bytes are kept in
 * partialBytes for the next read. Event 2 marks the service usable, cancels the 15-second timeout
 * posted on the handler and starts heartbeat scheduling; leaving the loop always reports a
 * disconnect.
 */
package com.zalnotix.base.push.socket;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.DictionaryUtils;
import com.zalnotix.base.push.PushManager;
import com.zalnotix.base.push.bean.PushMsgSend;
import com.zalnotix.base.push.bean.PushReplyData;
import com.zalnotix.base.push.report.PushReporter;
import com.zalnotix.base.push.util.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * PushTCP连接成功之后，接收下发的消息任务
 * </p>
 */
class ReceiveTask implements Runnable {
    // 是否已收到Push可用消息
    private volatile boolean initReceived;

    /**
     * Used both for the connect timeout and by the heartbeat scheduler, so these callbacks run on
     * the handler's thread rather than on this reader thread.
     */
    private Handler handler;
    private ConnectionCallback callback;
    // PushTCP的消息以及心跳时间调度
    private HeartbeatScheduler dispatcher;
    // 上次收到的消息id
    private String lastMsgId;
    // 当前处理的消息eventId
    private int eventId;
    /**
     * Timeout still pending, or null once it has been cancelled or was never started.
     */
    private ConnectTimeoutTask timeoutTask;
    // 当前这次需要处理的PushTCP的消息Body
    private byte[] msgBytes;
    // 上次残留的PushTCP的消息Body
    private byte[] partialBytes;
    // 上次是否有残留PushTCP的消息Body没有处理完
    private volatile boolean hasPartialMsg;
    /**
     * Set by parseMsgType and read right after by handleSingleUserMsg, so that pair must keep this
     * order.
     */
    private JSONObject msgJson;
    /**
     * Held weakly, so get() may return null once the owner drops the socket; run then fails inside
     * the try and ends through handleDisconnect.
     */
    private WeakReference<Socket> socketRef;
    private Context context;

    /**
     * 构造函数
     */
    ReceiveTask(Context context, Socket socket, ConnectionCallback callback, Handler handler) {
        this.socketRef = new WeakReference<>(socket);
        this.handler = handler;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        Logger.info("PushMsg", "Now start a thread to get msg from server!");
        int receiveDataLen = 0;
        byte[] readBuff = new byte[4096];
        InputStream inputStream = null;
        // Clears eventId to -1 so that handleDisconnect reports no parse failure unless an event
        // was being handled.
        resetState();
        // Arms the 15-second wait for the event-2 message before the first read, so a server that
        // accepts the connection but stays silent is still detected.
        startTimeout();
        Exception exception = null;
        Error error = null;
        try {
            inputStream = socketRef.get().getInputStream();
            // read returns -1 only at end of stream. The buffer holds 4096 bytes, so a longer
            // frame arrives across several reads and is joined through partialBytes.
            while ((receiveDataLen = inputStream.read(readBuff)) != -1) {
                Logger.debug("PushMsg", "--------------------------- receive a new msg ---------------------------");
                receiveDataLen = readPacket(readBuff, receiveDataLen);// 一次读取可能出现半包或粘包
                // Fewer than 3 bytes cannot hold the event id. For example, a 2-byte read is
                // stored whole and joined to the next read.
                if (receiveDataLen < 3) { // 头部不完整，等待下次从服务器读取后一并处理
                    hasPartialMsg = true;
                    partialBytes = Arrays.copyOf(msgBytes, receiveDataLen);
                    continue;
                }
                // Bytes 1 and 2 form the event id; byte 0 is not used here.
                eventId = ByteUtils.bytesToInt(new byte[]{msgBytes[1], msgBytes[2]});
                dispatchEvent(eventId, receiveDataLen);
                // Cleared after each handled frame, so a later disconnect is not blamed on a
                // message that already succeeded.
                resetState();
            }
        } catch (Exception e) {
            exception = e;
        } catch (Error e) {
            error = e;
        } finally {
            Logger.info("PushMsg", "receive data length : " + receiveDataLen);
        }
        // Runs after the loop exits for any reason. An Error is rethrown only after the callback
        // has been told about the disconnect.
        handleDisconnect(inputStream, exception);
        if (error != null) {
            throw error;
        }
    }

    private void handleDisconnect(InputStream inputStream, Exception exception) {
        if (exception == null) {
            // A normal end of stream has no exception, so one is made to give the callback and the
            // log a cause.
            exception = new SocketException("receive data length is -1 , can't read data!");
        } else {
            exception.printStackTrace();
        }
        // Thread.interrupted() also clears the interrupt flag, so the cancel note shows up only
        // once.
        String errorMsg = "It's disconnection ," + (Thread.interrupted() ? " and receive task is cancel " : "") +
                " the error msg is " + callback.describeError(exception);
        // eventId is above 0 only when the failure came while a frame was being dispatched, so the
        // raw bytes of that frame are attached to the report.
        if (eventId > 0) {
            PushReporter.reportParseFailure(String.valueOf(eventId), Arrays.toString(msgBytes), errorMsg);
        }
        closeStream(inputStream);
        callback.reportError(errorMsg);
    }

    private void resetState() {
        eventId = -1;
        msgBytes = new byte[0];
    }

    /**
     * 解析PushTCP协议头部
     */
    private int readPacket(byte[] readBuff, int totalLen) {
        // Returns the number of bytes now in msgBytes. This is larger than the read count when
        // leftover bytes were prepended.
        Logger.info("PushMsg", "isTcpSub(是否TCP分包) : " + hasPartialMsg);
        if (hasPartialMsg) { // 有残留PushTCP消息Body就与读取到的拼起来
            hasPartialMsg = false;
            // Example: 3 leftover bytes plus a 10-byte read give a 13-byte msgBytes, so totalLen
            // becomes 13.
            msgBytes = joinPartial(readBuff, totalLen);
            totalLen = msgBytes.length;
        } else {
            msgBytes = Arrays.copyOf(readBuff, totalLen);
        }
        if (Logger.isEnabled()) {
            Logger.info("PushMsg", "receive msg length : " + totalLen);
            Logger.info("PushMsg", "receive msg : " + Arrays.toString(msgBytes));
        }
        return totalLen;
    }

    /**
     * 分发事件
     */
    private void dispatchEvent(int eventId, int totalLen) throws RemoteException, ConnectException, JSONException {
        // Ids 1 and 4 are only logged. Id 3 throws, which ends the read loop and reports a
        // disconnect. Every other id goes to body decoding.
        switch (eventId) {
            case 1: // 心跳
                Logger.info("PushMsg", "Getting heart beat msg from server！");
                break;
            case 3: // 服务端要求重启推送服务
                throw new ConnectException("It's disconnection, because of get restart push service msg from server！");
            case 4: // 服务端回执
                Logger.info("PushMsg", "Getting reply msg from server！");
                break;
            default:
                handleMsg(eventId, totalLen);
                break;
        }
    }

    /**
     * 处理PushTCP消息内容
     */
    private void handleMsg(int eventId, int totalLen) throws RemoteException, JSONException {
        // A null result means the frame was incomplete and was saved for the next read, so nothing
        // is handled now.
        String msg = decryptBody(msgBytes, totalLen);
        if (msg == null) {
            return;
        }
        if (eventId == 2) {
            onValidMsg(msg); //Push可用消息
        } else {
            dispatchMsg(eventId, msg);
        }
    }

    /**
     * 解密PushTCP消息Body
     */
    private String decryptBody(byte[] responseBuff, int responseLen) {
        String msg = "";
        byte[] bytes;
        // The 5-byte header is needed before the body length can be read; the partial frame is
        // saved whole.
        if (responseLen < 5) { // 头部不完整，等待下次从服务器读取后一并处理
            hasPartialMsg = true;
            partialBytes = Arrays.copyOf(responseBuff, responseLen);
            return null;
        }
        // Bytes 3–4 give the body length, and bytes 0–4 are header, so bodyLen counts what has
        // arrived after the header.
        int msgLen = ByteUtils.bytesToInt(new byte[]{responseBuff[3], responseBuff[4]});
        int bodyLen = responseLen - 5;
        if (msgLen > 0) {
            // Example: 8 bytes received with msgLen 10 gives bodyLen 3, so all 8 bytes are kept
            // and the next read is appended to them.
            if (msgLen > bodyLen) {//读到的消息Body不足转成String，故退出等待下次从服务器读取后，一并处理
                hasPartialMsg = true;
                partialBytes = Arrays.copyOf(responseBuff, responseLen);//保存部分消息体数据
                return null;
            } else if (msgLen < bodyLen) {//保存读到的消息Body超出即是下一个PushTCP消息部分的数据
                hasPartialMsg = true;
                partialBytes = Arrays.copyOfRange(responseBuff, msgLen + 5, responseLen);
            }
            bytes = new byte[msgLen];
            System.arraycopy(responseBuff, 5, bytes, 0, bytes.length); // 从5开始的msgLen个字节是消息内容
            // Decoded with the platform default charset and trimmed before being handed to
            // DictionaryUtils. The send side passes true to the same helper with the same type
            // value.
            String dic = new String(bytes).trim();
            Logger.info("PushMsg", "before en : " + dic);
            msg = DictionaryUtils.getDictionaryTextByType(false, dic, 48);
            Logger.info("PushMsg", "after de : " + msg);
        }
        return msg;
    }

    /**
     * 初步分发PushTCP消息类型，过滤重复消息等
     */
    private void dispatchMsg(int eventId, String msg) throws RemoteException, JSONException {
        // Any message type other than 3 is parsed but then dropped.
        if (parseMsgType(msg) == 3) { // 单个用户消息
            handleSingleUserMsg(eventId, msg);
        }
    }

    /**
     * 处理PushTCP单个用户消息
     */
    private void handleSingleUserMsg(int eventId, String msg) throws RemoteException, JSONException {
        boolean isValid = false;
        String msgId = msgJson.getString("MsgID");
        // Only the last MsgID is remembered, so a repeat is dropped only when it comes straight
        // after its first copy.
        if (TextUtils.equals(lastMsgId, msgId)) {
            Logger.warn("PushMsg", "The event id of msg is " + eventId + " the " +
                    "MsgID" + " is " + msgId + " , it is duplicate msg , will not send msg to client!");
        } else {
            lastMsgId = msgId;
            Logger.info("PushMsg", "The event id of msg is " + eventId + " the " +
                    "MsgID" + " is " + msgId + " , it is " + "MSG_TYPE_SINGLE_USER" +
                    " , will reply msg to server!");
            // The server is sent a reply (event 4) before the message reaches the callback.
            PushManager.getInstance().send(new PushMsgSend((short) 4, new PushReplyData(context)));
            isValid = true;
        }
        if (isValid) {
            callback.onMessage(eventId, msg);
        }
    }

    /**
     * 解析下发消息中的消息类型，缺省为1
     */
    private int parseMsgType(String msg) throws JSONException {
        msgJson = new JSONObject(msg);
        int messageType = 1;
        if (!msgJson.isNull("PushMsgType")) {
            messageType = msgJson.getInt("PushMsgType");
        }
        return messageType;
    }

    private byte[] joinPartial(byte[] readBuff, int totalLen) {
        int partialLen = partialBytes.length;
        msgBytes = new byte[partialLen + totalLen];
        System.arraycopy(partialBytes, 0, msgBytes, 0, partialLen);
        System.arraycopy(readBuff, 0, msgBytes, partialLen, totalLen);
        return msgBytes;
    }

    /**
     * initReceived is volatile because the timeout task reads it on the handler thread.
     */
    private void onValidMsg(String msg) throws JSONException {
        initReceived = true;
        cancelTimeout();
        callback.resetConnection();
        dispatchToHandler(msg);
    }

    /**
     * 启动分发
     */
    private void dispatchToHandler(String msg) throws JSONException {
        // The scheduler is created once and reused, so a later event 2 reschedules the same
        // instance with the newly parsed keep-alive.
        dispatcher = dispatcher == null ? new HeartbeatScheduler(handler) : dispatcher;
        dispatcher.parseKeepAlive(msg);
        dispatcher.schedule();
    }

    /**
     * Called from outside the reader thread. It stops the timeout and the heartbeats and asks the
     * callback to close the socket, which makes the blocked read fail and end run.
     */
    void cancel() {
        cancelTimeout();
        if (dispatcher != null) {
            dispatcher.cancel();
        }
        if (callback != null && socketRef != null) {
            callback.closeSocket(socketRef.get());
        }
    }

    private void closeStream(InputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 15S PushTCP消息未发送上来则当静默期，由接入方主动发起连接
     */
    private void startTimeout() {
        // Cancels any earlier timeout first, so only one timeout is ever pending.
        cancelTimeout();
        timeoutTask = new ConnectTimeoutTask();
        handler.postDelayed(timeoutTask, 15 * 1000);
    }

    private void cancelTimeout() {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        timeoutTask = null;
    }

    private class ConnectTimeoutTask implements Runnable {
        @Override
        public void run() {
            // If event 2 has arrived by now, the timeout does nothing; otherwise the connection is
            // reported as failed.
            if (!initReceived) {
                String tip = "It's connection fail , because of init push service msg time out in 15s , " +
                        "Then will retry to connect.";
                Logger.error("PushMsg", tip);
                callback.reportStatus(false, tip, callback.getConnectedDuration());
            }
        }
    }
}
