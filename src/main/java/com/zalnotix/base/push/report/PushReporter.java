/*
 * Builds push-service telemetry events and sends them through the UDP reporter on a background
 * pool. Each public method picks an action name and starts from the map made by buildCommonData,
 * which holds the push id under app_id. It then adds its own fields and passes the map to report4.
 * report4 sends that map as the extra object and passes null as the common data. It logs the event
 * when logging is enabled and builds and sends the UDPEvent on TaskRunner's cached pool.
 */
package com.zalnotix.base.push.report;

import android.support.annotation.NonNull;

import com.lordara.base.debug.logger.Logger;
import com.zalnotix.base.push.core.config.PushConfig;
import com.zalnotix.base.push.util.TaskRunner;
import com.zalnotix.base.reporter.UDPEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * PushTCP埋点上报
 */

public class PushReporter {

    public static void reportStart() {
        final String actionName = "推送服务-启动";
        Map<String, Object> common = buildCommonData();
        report4(actionName, null, common);
    }

    public static void reportConnect(boolean isSuccess, String errorDesc, long cost) {
        // Success and failure become different action names, so the two outcomes are counted as
        // separate actions; the elapsed time goes under cost_time.
        final String actionName = "推送服务-" + "连接" + (isSuccess ? "成功" : "失败");
        Map<String, Object> common = buildCommonData();
        common.put("cost_time", cost);
        common.put("error_msg", errorDesc);
        report4(actionName, null, common);
    }

    public static void reportDisconnect(String error) {
        String actionName = "推送服务-" + "连接断开";
        Map<String, Object> common = buildCommonData();
        common.put("error_msg", error);
        report4(actionName, null, common);
    }

    public static void reportSendFailure(String type, String errorDesc) {
        String actionName = "推送服务-" + "发送消息-" + "失败";
        Map<String, Object> common = buildCommonData();
        common.put("event_id", type);
        common.put("error_msg", errorDesc);
        report4(actionName, null, common);
    }

    public static void reportParseFailure(String eventId, String msgBytes, String errorDesc) {
        String actionName = "推送服务-" + "获取消息-" + "解析内容失败";
        Map<String, Object> common = buildCommonData();
        common.put("event_id", eventId);
        common.put("push_msg", msgBytes);
        common.put("error_msg", errorDesc);
        report4(actionName, null, common);
    }

    @NonNull
    private static Map<String, Object> buildCommonData() {
        // A fresh map is made on each call, because callers add their own keys and the map is then
        // handed to another thread.
        Map<String, Object> common = new HashMap<>(1);
        common.put("app_id", PushConfig.pushId);
        return common;
    }

    private static void report4(final String actionName, final Map<String, Object> common, final Map<String, Object> extra) {
        if (Logger.isEnabled()) {
            Logger.info("PushMsg", "push reporter：" + "actionName : " + actionName + " common : " + common + " extra : " + extra);
        }
        // The event is built and sent on a pool thread, so socket threads calling these methods
        // are not held up. Each map is created per call and is not used again by the caller, so
        // sharing it needs no locking.
        TaskRunner.cachedPool.execute(new Runnable() {
            @Override
            public void run() {
                // The event code and reporter version are passed as fixed values, and the event is
                // marked to go only by UDP.
                UDPEvent event = new UDPEvent((short) 4865);
                event.addActionName(actionName)
                        .addCommonData(common)
                        .addExtObj(extra)
                        .setReporterVersion(3)
                        .setLogTag("PushMsg")
                        .setOnlyUdpReport(true)
                        .setBaseReporter(true)
                        .report();
            }
        });
    }
}
