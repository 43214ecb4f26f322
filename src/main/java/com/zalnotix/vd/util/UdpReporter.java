/*
 * Sends playback events as UDP reports. Each public method packs its own fields into a map and
 * passes it, with an action name, to report6, which adds the shared fields and sends the event.
 * The shared fields are read from VcContext at call time: resource id as sid and package name,
 * each only if non-empty, then version code, a fixed sdkVc of 10005 and client id as uuid.
 */
package com.zalnotix.vd.util;

import android.text.TextUtils;

import com.zalnotix.base.reporter.UDPEvent;
import com.zalnotix.vd.VcContext;

import java.util.HashMap;
import java.util.Map;

public class UdpReporter {

    /**
     * A null extra gets a fresh map; otherwise the caller's map is changed in place. That is how
     * the map reportStatus returns also ends up with the shared fields. The event is built with
     * 5889 and sent to the host taken from VcContext.
     */
    private static void report6(String actionName,
                                Map<String, Object> extra) {
        if (extra == null) {
            extra = new HashMap<>();
        }
        VcContext context = VcContext.INSTANCE;
        String sid = context.getResourceId();
        if (!TextUtils.isEmpty(sid)) {
            extra.put("sid", sid);
        }
        String pkgName = context.getPackageName();
        if (!TextUtils.isEmpty(pkgName)) {
            extra.put("pkgName", pkgName);
        }
        extra.put("vc", context.getVersionCode());
        extra.put("sdkVc", 10005);
        extra.put("uuid", context.getClientId());
        LogUtil.d("UDP上报", actionName + ":  " + extra);
        new UDPEvent((short) 5889)
                .setBaseReporter(true)
                .addActionName(actionName)
                .addExtObj(extra)
                .setDomainName(context.getHost())
                .setReporterVersion(3)
                .report();
    }

    public static void reportStartDuration(long openStartDuration) {
        Map<String, Object> map = new HashMap<>();
        map.put("duration", openStartDuration);
        report6("起播耗时", map);
    }

    /**
     * lastVideoState is left out when it is null or empty.
     */
    public static void reportStart(int port, String lastVideoState) {
        Map<String, Object> map = new HashMap<>();
        map.put("port", port);
        if (!TextUtils.isEmpty(lastVideoState)) {
            map.put("lastVideoState", lastVideoState);
        }
        report6("VC启动", map);
    }

    public static void reportSeek() {
        report6("VC处理seek", null);
    }

    public static void reportClose() {
        report6("VC关闭", null);
    }

    /**
     * time is added after the report is sent, so it appears only in the returned map, along with
     * the metrics and the shared fields report6 added.
     */
    public static Map<String, Object> reportStatus(int mediaRate,
                                                   long playPosDuration,
                                                   long totalPlayDuration,
                                                   int bufferCount,
                                                   long bufferDuration,
                                                   String host,
                                                   long cdnDownloadUsed) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("mr", mediaRate);
        extra.put("ppd", playPosDuration);
        extra.put("tpd", totalPlayDuration);
        extra.put("bc", bufferCount);
        extra.put("bd", bufferDuration);
        extra.put("host", host);
        extra.put("cdnDown", cdnDownloadUsed);
        report6("VC状态上报", extra);
        extra.put("time", System.currentTimeMillis());
        return extra;
    }

    /**
     * On failure errMsg is stored under reason; on success it is ignored.
     */
    public static void reportUdpPlayResult(long duration, boolean success, String errMsg) {
        Map<String, Object> map = new HashMap<>();
        map.put("duration", duration);
        if (success) {
            report6("UDP起播成功", map);
        } else {
            map.put("reason", errMsg);
            report6("UDP起播失败", map);
        }
    }

    public static void reportDelayedPlayStart(long duration) {
        Map<String, Object> map = new HashMap<>();
        map.put("duration", duration);
        report6("UDP延迟起播成功", map);
    }

    /**
     * The previous node goes under ip and the new one under ts.
     */
    public static void reportNodeSwitch(String last, String current, String reason) {
        Map<String, Object> map = new HashMap<>();
        map.put("ip", last);
        map.put("ts", current);
        map.put("reason", reason);
        report6("VC切换节点", map);
    }

    /**
     * The action name is fixed, so stall reports differ only by reason, such as a player stall
     * versus a stall cut short by teardown in DefaultProgressUtil.
     */
    public static void reportBufferEvent(long bufferTime, String reason) {
        Map<String, Object> map = new HashMap<>();
        map.put("duration", bufferTime);
        map.put("reason", reason);
        report6("播放器缓冲", map);
    }
}
