/*
 * Downloads one file over UDP for a loader: it opens a tunnel through an Authority, then
 * subscribes to the file page by page and stores the data packets until every page is filled.
 * runDownload drives the loop, calling openTunnel while the authority has no tunnel and
 * downloadPages once it has one. downloadPages hands each page to subscribePage, which sends the
 * request and, once accepted, passes to receiveBitmaps for packet storage and periodic rate
 * reports. Integer status codes travel back up: 4, 5, 6 and 8 release the tunnel and make
 * runDownload ask the AuthorityChooser for another authority. Tunnel, subscription and rate state
 * live in fields of the shared Authority object, and cancel() may run on another thread.
 */
package com.zalnotix.loader;

import android.os.SystemClock;

import com.google.protobuf.ByteString;
import com.zalnotix.loader.api.ConfigListener;
import com.zalnotix.loader.api.EventListener;
import com.zalnotix.loader.bean.Authority;
import com.zalnotix.loader.bean.DownloadItem;
import com.zalnotix.loader.bean.PageBitmap;
import com.zalnotix.loader.bean.Rate;
import com.zalnotix.loader.udp.Logger;
import com.zalnotix.loader.udp.ProtoUtil;
import com.zalnotix.loader.udp.UdpChannel;

import data.DataOuterClass.Response;
import data.DataOuterClass.Response.Data;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;

import tunnel.Tunnel;

/**
 * 下载任务：通过权限打通道、分页订阅并接收数据，失败时通过上层回调更换权限
 */

public class DownloadTask {

    private static final String TAG = "DownloadTask";

    private String clientId;
    private String sessionKey;
    private int taskId;
    /**
     * Created lazily by getSocket and used only for tunnel requests; page subscription and data
     * use the channel passed into runDownload.
     */
    private UdpChannel socket;
    /**
     * Set by cancel() from another thread and polled in every loop, so a running download stops at
     * its next check.
     */
    private volatile boolean cancelled = false;
    /**
     * Cleared by cancel(); each method copies it into a local first, so a concurrent cancel cannot
     * null it halfway through a callback sequence.
     */
    private EventListener eventListener;

    public DownloadTask(int taskId, String sessionKey, String clientId, EventListener eventListener) {
        this.taskId = taskId;
        this.sessionKey = sessionKey;
        this.clientId = clientId;
        this.eventListener = eventListener;
    }

    /**
     * Raises the flag before anything else so loops exit at their next check, then detaches the
     * listener and closes the tunnel channel.
     */
    public void cancel() {
        cancelled = true;
        eventListener = null;
        UdpChannel isocket = socket;
        socket = null;
        if (isocket != null) {
            isocket.close();
        }
    }

    /**
     * Returns null when the channel cannot be created, and openTunnel treats that as a failure
     * without a timeout.
     */
    private UdpChannel getSocket(ConfigListener config) {
        UdpChannel isocket = socket;
        if (isocket == null) {
            try {
                isocket = new UdpChannel((int) config.getSocketTimeout());
                socket = isocket;
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return isocket;
    }

    /**
     * Returns 1 when cancelled and 2 once the item is complete; it loops until one of these
     * happens, whatever the authorities do.
     */
    public int runDownload(UdpChannel socket, ConfigListener config, DownloadItem item, Authority currentAuthority, AuthorityChooser chooser) {
        while (!item.isComplete()) {
            if (cancelled) {
                return 1;
            }
            String reason = "";
            // Defaults to switching authorities; only a downloadPages code outside 4, 5, 6 and 8
            // (such as 7 for no pages left, or 0 on cancel) clears it.
            boolean needChangeAuthority = true;
            if (currentAuthority.tunnelOpened()) {
                int state = downloadPages(socket, config, item, currentAuthority);
                if (state == 4) {
                    reason = "订阅超时";
                } else if (state == 5) {
                    reason = "订阅被拒绝";
                } else if (state == 6) {
                    reason = "服务器超负荷";
                } else if (state == 8) {
                    reason = "下载速度跟不上";
                } else {
                    needChangeAuthority = false;
                }
            } else {
                reason = "打通道超时";
                // The reason is set before the attempt but is used only when openTunnel reports
                // that every retry timed out.
                needChangeAuthority = openTunnel(config, item, currentAuthority);
            }
            if (needChangeAuthority) {
                // A null choice keeps the current authority, so the next pass retries it, for
                // example by opening the tunnel again.
                Authority choose = chooser.choose(item.getFileId(), currentAuthority, reason);
                if (choose != null) {
                    currentAuthority = choose;
                }
            }
        }
        return 2;
    }

    /**
     * @return 是否打通道超时
     */
    private boolean openTunnel(ConfigListener config, DownloadItem item, Authority currentAuthority) {
        UdpChannel isocket = getSocket(config);
        if (isocket == null) {
            Logger.error(TAG, "Task_" + taskId + " udp is null");
            return false;
        }
        String fileId = item.getFileId();
        // Built once and resent unchanged on every retry.
        byte[] sendBuffer = ProtoUtil.buildTunnelRequest(sessionKey, clientId, 2);
        EventListener listener = eventListener;
        long t0 = 0, t1;
        if (listener != null) {
            listener.tunnelStart(taskId, currentAuthority, fileId);
            t0 = SystemClock.elapsedRealtime();
        }
        // Allows timeoutCount + 1 attempts; with a count of 3, the request is sent up to 4 times.
        int timoutCount = config.getSocketMaxTimeoutCount();
        int i = 0;
        while (i <= timoutCount) {
            if (cancelled) {
                return false;
            }
            try {
                isocket.send(sendBuffer, new InetSocketAddress(currentAuthority.mIp, currentAuthority.mPort));
                byte[] buffer = isocket.receive();
                Tunnel.Response resp = ProtoUtil.parseTunnelResponse(buffer);
                if (resp == null || !resp.getClientID().equals(clientId)) {
                    // An unparsable reply, or one for another client, resends at once without
                    // using up an attempt, because only IOException advances i.
                    continue;
                }
                // Later subscribe, report and release requests go to mTunnelPort, so they depend
                // on these two values.
                currentAuthority.mTunnelId = resp.getTunnelID();
                currentAuthority.mTunnelPort = resp.getTunnelPort();
                if (listener != null) {
                    t1 = SystemClock.elapsedRealtime();
                    listener.tunnelEnd(taskId, currentAuthority, fileId, 1, t1 - t0);
                }
                // Success also returns false, because the result only answers whether the tunnel
                // timed out.
                return false;
            } catch (IOException e) {
                Logger.error(TAG, "Task_" + taskId + " open timeout");
                // 只有超时才计入重试次数
                i++;
            }
        }
        if (listener != null) {
            t1 = SystemClock.elapsedRealtime();
            // Status 2 marks failure, where the success path passes 1; the elapsed time is
            // measured from tunnelStart.
            listener.tunnelEnd(taskId, currentAuthority, fileId, 2, t1 - t0);
        }
        return true;
    }

    /**
     * 循环下载
     */
    private int downloadPages(UdpChannel socket, ConfigListener config, DownloadItem item, Authority authority) {
        do {
            // A null page means the item has no more pages to hand to this task, so 7 ends the
            // loop as done.
            PageBitmap pageBitmap = item.getDownloadPage(taskId);
            if (pageBitmap == null) {
                // 任务完成
                return 7;
            }
            int result = subscribePage(socket, config, authority, item, pageBitmap);
            if (cancelled) {
                return 0;
            }
            // 订阅超时、被拒绝、服务器超负荷或下载速度跟不上时释放通道，由上层更换权限
            if (result == 5 || result == 6 || result == 8 || result == 4) {
                // Clears the tunnel on the authority, so the tunnel has to be opened again before
                // that authority downloads anything more.
                releaseTunnel(socket, authority);
                return result;
            }
        } while (true);
    }

    /**
     * 分页订阅，接收数据回包，并回调监听，直到该页下载完成或下载失败
     */
    private int subscribePage(UdpChannel socket, ConfigListener config, Authority authority, DownloadItem item, PageBitmap pageBitmap) {
        String fileId = item.getFileId();
        // Post-increment gives each subscription a fresh id; replies are matched against it, so
        // packets left over from an earlier subscription are ignored.
        long subId = authority.mSubId++;

        // Way 2 starts the indexer at the page end with mode 1, and any other way starts it at the
        // page start with mode 0; for a page [100,163] under way 2 the indexer is 163.
        int indexer = authority.mSubscribeWay == 2 ? pageBitmap.mEnd : pageBitmap.mStart;
        int subMode = authority.mSubscribeWay == 2 ? 1 : 0;
        long t1, t0 = 0;
        byte[] sendBuffer = ProtoUtil.buildSubscribeRequest(authority.mTunnelId, fileId, subId, pageBitmap.mStart, pageBitmap.mEnd, indexer, subMode, ByteString.copyFrom(pageBitmap.mData), config.getPacketLength());
        int timoutCount = config.getSocketMaxTimeoutCount();
        // Stays -1 until a matching reply arrives; after the loop, a value of 0 or more marks
        // success and carries the size of the first packet.
        int subscribeResult = -1;
        EventListener listener = eventListener;
        if (listener != null) {
            listener.subscribeStart(taskId, authority, fileId, pageBitmap);
            t0 = SystemClock.elapsedRealtime();
        }
        int i = 0;
        while (i <= timoutCount) {
            if (cancelled) {
                return 0;
            }
            try {
                socket.send(sendBuffer, new InetSocketAddress(authority.mIp, authority.mTunnelPort));
                byte[] buffer = socket.receive();
                // Checked after every receive, so a page finished in the meantime returns 7 with
                // an onBitmapEnd callback instead of subscribeEnd.
                if (pageBitmap.isComplete()) {
                    if (listener == null) {
                        return 7;
                    } else {
                        // 该页已下载完成
                        t1 = SystemClock.elapsedRealtime();
                        listener.onBitmapEnd(taskId, authority, fileId, pageBitmap, 7, "已经下载完成", t1 - t0);
                        return 7;
                    }
                }
                Response resp = ProtoUtil.parseDataResponse(buffer);
                int result = handleSubscribeResponse(resp, subId, item, authority, pageBitmap);
                // 返回小于0，订阅被拒绝或服务器超载
                if (result == -2 || result == -3) {
                    // -2 maps to 5 (rejected) and -3 to 6 (overloaded); downloadPages releases the
                    // tunnel on both.
                    int reason = result == -2 ? 5 : 6;
                    String detailReason = result == -2 ? "订阅被拒绝" : "服务器超负荷";
                    if (listener != null) {
                        t1 = SystemClock.elapsedRealtime();
                        listener.subscribeEnd(taskId, authority, fileId, pageBitmap, reason, detailReason, t1 - t0);
                    }
                    return reason;
                } else if (result < 0) {
                    // A reply that does not match resends at once without using up a timeout
                    // attempt.
                    continue;
                }
                Logger.debug(TAG, "订阅成功：" + fileId + " [" + pageBitmap.mStart + "," + pageBitmap.mEnd + "]");
                subscribeResult = result;
                break;
            } catch (IOException e) {
                Logger.error(TAG, "Task_" + taskId + " subscribe timeout");
                // 只有超时才计入重试次数
                i++;
            }
        }
        if (subscribeResult >= 0) {
            if (listener != null) {
                t1 = SystemClock.elapsedRealtime();
                listener.subscribeEnd(taskId, authority, fileId, pageBitmap, 3, "订阅成功", t1 - t0);
            }
            // The first packet's length seeds the byte total that rate reports send.
            return receiveBitmaps(socket, config, authority, item, pageBitmap, subId, subscribeResult);
        } else {
            if (listener != null) {
                t1 = SystemClock.elapsedRealtime();
                listener.subscribeEnd(taskId, authority, fileId, pageBitmap, 4, "订阅超时", t1 - t0);
            }
            // Every allowed attempt timed out.
            return 4;
        }
    }

    /**
     * Returns the stored byte count for matching DATA, -2 or -3 for a matching reject with reason
     * 1 or 2, and -1 for everything else, including null, other types and unmatched packets.
     */
    private int handleSubscribeResponse(Response resp, long subIndex, DownloadItem item, Authority authority, PageBitmap pageBitmap) {
        int subscribeResult = -1;
        if (resp != null) {
            switch (resp.getType()) {
                case DATA:
                    Data data = resp.getData();
                    if (isValidData(subIndex, item, data)) {
                        return storeData(authority, item, pageBitmap, data);
                    }
                    // DATA that fails the match also falls through to the reject check below.
                    break;
                case REJECT:
                    break;
                default:
                    return subscribeResult;
            }
            Response.Reject reject = resp.getReject();
            if (isValidReject(subIndex, item, reject)) {
                if (reject.getReason() == 1) {
                    subscribeResult = -2;
                } else if (reject.getReason() == 2) {
                    subscribeResult = -3;
                }
            }
        }
        return subscribeResult;
    }

    /**
     * 开始下载，并进行相关状态回调
     */
    private int receiveBitmaps(UdpChannel socket, ConfigListener config, Authority authority, DownloadItem item, PageBitmap pageBitmap, long subIndex, int first) {
        EventListener listener = eventListener;
        if (listener == null) {
            // A null listener means the task was cancelled, so the method stops before receiving
            // anything.
            return 0;
        }
        String fileId = item.getFileId();
        long t0 = SystemClock.elapsedRealtime(), tDatagram = 0, bDatagram = 0, lastReportTime, nowTime;
        // The configured KB/s becomes bytes per second; 50 gives 51200.
        long minSize = config.getMinDownloadKBSecond() * 1024;
        lastReportTime = 0;
        // Rates are reset for each page and read back from the authority while this page
        // downloads.
        authority.mTotalRate = 0;
        authority.mValidRate = 0;
        Rate rate = new Rate(authority.getTotalByteSize(), authority.getValidByteSize(), minSize, 1000);
        listener.bitmapStart(taskId, authority, fileId, pageBitmap);
        // Adds up the length of every stored packet, duplicates included, and is sent in each rate
        // report.
        long total = first;
        while (!pageBitmap.isComplete()) {
            // Rate tracking and reporting begin only after the first data packet has set both
            // timestamps.
            if (bDatagram > 0 && tDatagram > 0) {
                rate.calculate(authority.getTotalByteSize(), authority.getValidByteSize());
                authority.mTotalRate = rate.getLastSecondTotalRate();
                authority.mValidRate = rate.getLastSecondValidRate();
                // Ends the page with 8 once the rate has stayed below minSize for more checks than
                // the configured limit.
                if (rate.getKeepOnSlowCount() > config.getMaxLowRateCount()) {
                    Logger.error(TAG, "Task_" + taskId + " 下载速度跟不上");
                    listener.onBitmapEnd(taskId, authority, fileId, pageBitmap, 8, "下载速度跟不上", SystemClock.elapsedRealtime() - t0);
                    return 8;
                }
                // Way 0 uses the normal report interval and every other way uses the accelerate
                // interval.
                long interval = authority.mSubscribeWay == 0 ? config.getNormalReportInterval() : config.getAccelerateReportInterval();
                nowTime = SystemClock.elapsedRealtime();
                if (nowTime - lastReportTime >= interval) {
                    // The timestamp is the last packet's timestamp plus the local time elapsed
                    // since it arrived: a packet stamped 5000 received at local 20000 gives 5300
                    // at local 20300.
                    sendRateReport(socket, subIndex, authority, fileId, nowTime - tDatagram + bDatagram, pageBitmap, rate.getLastSecondTotalRate(), total);
                    // lastReportTime starts at 0, so the first report goes out as soon as a packet
                    // has arrived.
                    lastReportTime = nowTime;
                }
            }
            if (cancelled) {
                return 0;
            }
            try {
                byte[] data = socket.receive();
                Response resp = ProtoUtil.parseDataResponse(data);
                Data d = resp == null ? null : resp.getData();
                if (d != null) {
                    // Timestamps are updated for any data packet, even one that fails the match
                    // below.
                    tDatagram = SystemClock.elapsedRealtime();
                    bDatagram = d.getTimestamp();
                    if (isValidData(subIndex, item, d)) {
                        total += storeData(authority, item, pageBitmap, d);
                        listener.receivedPacket(taskId, authority, fileId, pageBitmap, d.getIndex(), rate.getLastSecondTotalRate(), rate.getLastSecondValidRate(), item.getDownloadLength());
                    }
                }
            } catch (IOException e) {
                Logger.error(TAG, "receiveData timeout");
                // 一次数据都没收到且等待时间超过 maxLowRateCount 秒，则按速度跟不上处理
                if (bDatagram <= 0 && SystemClock.elapsedRealtime() - t0 > config.getMaxLowRateCount() * 1000) {
                    return 8;
                }
            }
            if (cancelled) {
                return 0;
            }
        }

        if (bDatagram > 0 && tDatagram > 0) {
            // A final report tells the tunnel the finished state of the page's bitmap.
            sendRateReport(socket, subIndex, authority, fileId, SystemClock.elapsedRealtime() - tDatagram + bDatagram, pageBitmap, rate.getLastSecondTotalRate(), total);
        }
        listener.onBitmapEnd(taskId, authority, fileId, pageBitmap, 7, "下载完成", SystemClock.elapsedRealtime() - t0);
        return 7;
    }

    /**
     * Does nothing without bitmap bytes; a failed send is only printed and the download carries
     * on.
     */
    private void sendRateReport(UdpChannel socket, long subIndex, Authority authority, String fileId, long timeStamp, PageBitmap pageBitmap, long rate, long total) {
        if (pageBitmap.mData == null) {
            return;
        }
        byte[] sendBuffer = ProtoUtil.buildReportRequest(authority.mTunnelId, fileId, subIndex, rate, timeStamp, ByteString.copyFrom(pageBitmap.mData), total);
        try {
            socket.send(sendBuffer, new InetSocketAddress(authority.mIp, authority.mTunnelPort));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断数据包是否与本次订阅及文件匹配
     */
    private boolean isValidData(long subIndex, DownloadItem item, Data data) {
        return ProtoUtil.isDataMatch(subIndex, item.getFileId(), data);
    }

    private boolean isValidReject(long subIndex, DownloadItem item, Response.Reject reject) {
        return ProtoUtil.isRejectMatch(subIndex, item.getFileId(), reject);
    }

    /**
     * 累计字节数，储存数据，更新下载进度
     */
    private int storeData(Authority authority, DownloadItem item, PageBitmap pageBitmap, Data data) {
        int packetIndex = data.getIndex();
        byte[] buffer = data.getPayload().toByteArray();
        int dataLength = buffer.length;
        // The total counts every payload received, but only the first copy of an index that lies
        // inside the page counts as valid and is stored; a duplicate 1024-byte packet adds 1024 to
        // the total and nothing to the valid count.
        authority.addTotalByteSize(dataLength);
        if (pageBitmap.valid(packetIndex) && !pageBitmap.isSet(packetIndex)) {
            authority.addValidByteSize(dataLength);
            item.insertData(packetIndex, buffer);
            pageBitmap.setData(packetIndex);
        }
        // Returns the length even for duplicates, and that value feeds the byte total in
        // receiveBitmaps.
        return dataLength;
    }

    /**
     * 若有打通道成功，给服务器发退订消息
     */
    private void releaseTunnel(UdpChannel socket, Authority authority) {
        long tunnelId = authority.mTunnelId;
        int tunnelPort = authority.mTunnelPort;
        // Both values at zero mean there is no tunnel to release.
        if (tunnelId == 0 && tunnelPort == 0) {
            return;
        }
        // The tunnel is cleared before sending, so the authority counts as having no tunnel even
        // when the send fails.
        authority.mTunnelId = 0;
        authority.mTunnelPort = 0;
        byte[] sendBuffer = ProtoUtil.buildReleaseRequest(tunnelId);
        try {
            // Uses the saved local port, because the field has already been reset.
            socket.send(sendBuffer, new InetSocketAddress(authority.mIp, tunnelPort));
        } catch (IOException e) {
            Logger.error(TAG, "Task_" + taskId + " release timeout");
        }
    }
}
