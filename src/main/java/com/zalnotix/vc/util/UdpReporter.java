/*
 * Sends analytics events over UDP through UDPEvent. Each public method puts its own fields into a
 * map and passes it, with an action name, to report5. report5 adds the resource id, package name,
 * version code, SDK version and client id, logs the event, and sends it to the host from
 * VcContext.
 */
package com.zalnotix.vc.util;

import android.text.TextUtils;

import com.zalnotix.base.reporter.UDPEvent;
import com.zalnotix.vc.VcContext;

import java.util.HashMap;
import java.util.Map;

public class UdpReporter {

    /**
     * The caller's map is changed in place. A null map is replaced by an empty one, so actions
     * with no fields of their own still carry the common fields.
     */
    private static void report5(String actionName, Map<String, Object> extObj) {
        if (extObj == null) {
            extObj = new HashMap<>();
        }

        VcContext vcContext = VcContext.INSTANCE;
        String sid = vcContext.getResourceId();
        // sid and pkgName are added only when non-empty, but vc, sdkVc and uuid are put every
        // time, so uuid is put even when it is null or empty.
        if (!TextUtils.isEmpty(sid)) {
            extObj.put("sid", sid);
        }

        String pkg = vcContext.getPackageName();
        if (!TextUtils.isEmpty(pkg)) {
            extObj.put("pkgName", pkg);
        }
        int vc = vcContext.getVersionCode();
        extObj.put("vc", vc);
        extObj.put("sdkVc", 10354);
        String uuid = vcContext.getClientId();
        extObj.put("uuid", uuid);
        LogUtil.d("UDP上报", actionName + ":  " + extObj);

        // The event type 5889 and reporter version 3 are the same on every report.
        new UDPEvent((short) 5889)
                .setBaseReporter(true)
                .addActionName(actionName)
                .addExtObj(extObj)
                .setDomainName(vcContext.getHost())
                .setReporterVersion(3)
                .report();
    }

    public static void reportStartDuration(long duration) {
        Map<String, Object> extObj = new HashMap<>();
        extObj.put("duration", duration);
        report5("起播耗时", extObj);
    }

    public static void reportLaunch(int port, String lastVideoState) {
        Map<String, Object> extObj = new HashMap<>();
        extObj.put("port", port);
        // lastVideoState is sent only when it is non-empty.
        if (!TextUtils.isEmpty(lastVideoState)) {
            extObj.put("lastVideoState", lastVideoState);
        }
        report5("VC启动", extObj);
    }

    public static void reportSeek() {
        report5("VC处理seek", null);
    }

    public static void reportClose() {
        report5("VC关闭", null);
    }

    public static Map<String, Object> reportStatus(int mr, long ppd, long tpd, int bc, long bd, String host, long cdnDown) {
        Map<String, Object> extObj = new HashMap<>();
        extObj.put("mr", mr);
        extObj.put("ppd", ppd);
        extObj.put("tpd", tpd);
        extObj.put("bc", bc);
        extObj.put("bd", bd);
        extObj.put("host", host);
        extObj.put("cdnDown", cdnDown);
        report5("VC状态上报", extObj);
        // "time" is added after the event is sent, so it appears only in the returned map and not
        // in the report.
        extObj.put("time", System.currentTimeMillis());

        return extObj;
    }

    public static void reportCdnPlayStart(long duration) {
        Map<String, Object> extObj = new HashMap<>();
        extObj.put("duration", duration);
        report5("CDN起播成功", extObj);
    }

    public static void reportUdpPlayResult(long duration, boolean success, String reason) {
        Map<String, Object> extObj = new HashMap<>();
        extObj.put("duration", duration);
        // Success and failure use different action names, and reason is sent only on failure.
        if (success) {
            report5("UDP起播成功", extObj);
        } else {
            extObj.put("reason", reason);
            report5("UDP起播失败", extObj);

        }
    }

    public static void reportUdpDelayedPlayStart(long duration) {
        Map<String, Object> extObj = new HashMap<>();
        extObj.put("duration", duration);
        report5("UDP延迟起播成功", extObj);
    }

    public static void reportNodeSwitch(String ip, String ts, String reason) {
        Map<String, Object> extObj = new HashMap<>();
        extObj.put("ip", ip);
        extObj.put("ts", ts);
        extObj.put("reason", reason);
        report5("VC切换节点", extObj);
    }

    public static void reportBufferEnd(long duration, String reason) {
        // The reason goes into the fields while the action name stays fixed, so
        // DefaultProgressUtil's normal and teardown buffer ends are sent under one action.
        Map<String, Object> extObj = new HashMap<>();
        extObj.put("duration", duration);
        extObj.put("reason", reason);
        report5("播放器缓冲", extObj);
    }

    public static void reportUdpSwitchToCdn(long cacheDuration) {
        Map<String, Object> extObj = new HashMap<>();
        extObj.put("cacheDuration", cacheDuration);
        report5("UDP切换到CDN", extObj);
    }
}
