/*
 * Builds and parses the protobuf messages for the loader's protocol. Tunnel setup uses the Tunnel
 * request and response types. Subscribe, report and release requests are each wrapped in a
 * DataOuterClass.Request, with the type field matching the sub-message that is set. Replies are
 * parsed as DataOuterClass.Response. The parse methods return null on malformed bytes instead of
 * throwing, so callers must check for null. The match helpers let a caller drop data or reject
 * messages meant for another subscription or resource.
 */
package com.zalnotix.loader.udp;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import data.DataOuterClass;

import tunnel.Tunnel;

public class ProtoUtil {

    /**
     * 建立通道信令请求
     */
    public static byte[] buildTunnelRequest(String appkey, String clientId, int chunkNum) {
        // The chunkNum argument is carried in the request's version field.
        Tunnel.Request request = Tunnel.Request.newBuilder()
                .setVersion(chunkNum)
                .setAppKey(appkey)
                .setClientID(clientId)
                .build();
        return request.toByteArray();
    }

    /**
     * 建立通道响应信令解析
     */
    public static Tunnel.Response parseTunnelResponse(byte[] bytes) {
        // A malformed packet prints a stack trace and yields null.
        try {
            return Tunnel.Response.parseFrom(bytes);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 已建立通道的订阅任务信令请求
     */
    public static byte[] buildSubscribeRequest(long tunnelId, String id, long subId, int start, int end, int idx, int rirts, ByteString supportBitmap, int pagePerPiece) {
        // start and end set the page range. Curr, the inverted-order flag, the supported bitmap
        // and the pages-per-piece value are copied from the arguments unchanged.
        DataOuterClass.Request.Subcribe subcribe = DataOuterClass.Request.Subcribe.newBuilder()
                .setTunnelID(tunnelId)
                .setResouceID(id)
                .setSubID(subId)
                .setStart(start)//分片的起始page
                .setEnd(end)//分片的结束page
                .setCurr(idx)
                .setInvertedOrder(rirts)//正序下载或者逆序下载
                .setBitmap(supportBitmap)
                .setSizePiece(pagePerPiece)
                .build();
        // The outer type must name the sub-message that is set, here SUBCRIBE together with
        // setSubcribe.
        DataOuterClass.Request request = DataOuterClass.Request.newBuilder()
                .setType(data.DataOuterClass.Request.Type.SUBCRIBE)
                .setSubcribe(subcribe)
                .build();
        return request.toByteArray();
    }


    /**
     * Returns null for bytes that are not a valid Response.
     */
    public static DataOuterClass.Response parseDataResponse(byte[] bytes) {
        try {
            return data.DataOuterClass.Response.parseFrom(bytes);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param tunnelId       通道ID
     * @param resourceId     文件ID
     * @param subId          订阅ID
     * @param losePacketRate 最近一次接收率
     * @param timestamp      接收包的时间戳
     * @param bitset         接收进度
     * @param currentReceive 当前已经接收到的数据包的数量
     */
    public static byte[] buildReportRequest(long tunnelId, String resourceId, long subId,
                                            long losePacketRate, long timestamp, ByteString bitset,
                                            long currentReceive) {
        // losePacketRate goes into the last-receive-rate field, and currentReceive into the total
        // received packet count.
        DataOuterClass.Request.Report report = DataOuterClass.Request.Report.newBuilder()
                .setSubID(subId)
                .setTunnelID(tunnelId)
                .setResouceID(resourceId)
                .setLastRecvRate(losePacketRate)
                .setLastTimestamp(timestamp)
                .setBitmap(bitset)
                .setTotalRecvPacks(currentReceive)
                .build();
        // The outer type is REPORT, matching setReport.
        DataOuterClass.Request request = DataOuterClass.Request.newBuilder()
                .setType(DataOuterClass.Request.Type.REPORT)
                .setReport(report)
                .build();
        return request.toByteArray();
    }

    /**
     * The sub id must match exactly, and the resource id is compared ignoring case. For example,
     * subId 7 with "ABC" matches data carrying 7 and "abc". resourceId must be non-null because
     * equalsIgnoreCase is called on it.
     */
    public static boolean isDataMatch(long subId, String resourceId, DataOuterClass.Response.Data data) {
        if (data == null) {
            Logger.error("PBUtil", "data is null");
            return false;
        }
        if (data.getSubID() != subId) {
            return false;
        }
        return resourceId.equalsIgnoreCase(data.getResouceID());
    }

    /**
     * Uses the same rules as isDataMatch, applied to a Reject message.
     */
    public static boolean isRejectMatch(long subId, String resourceId, DataOuterClass.Response.Reject reject) {
        if (reject == null) {
            Logger.error("PBUtil", "data is null");
            return false;
        }
        if (reject.getSubID() != subId) {
            return false;
        }
        return resourceId.equalsIgnoreCase(reject.getResouceID());
    }

    /**
     * The release request carries only the tunnel id.
     */
    public static byte[] buildReleaseRequest(long tunnelId) {
        DataOuterClass.Request.Release release = DataOuterClass.Request.Release.newBuilder().setTunnelID(tunnelId).build();
        DataOuterClass.Request request = DataOuterClass.Request.newBuilder()
                .setType(DataOuterClass.Request.Type.RELEASE)
                .setRelease(release)
                .build();
        return request.toByteArray();
    }


}
