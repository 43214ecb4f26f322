/*
 * Sends download analytics as UDP events away from the calling thread. Each public report method
 * hands its work to the shared task executor from Generalness, lowers that thread to background
 * priority, builds the payload maps and then calls sendReport, which sets the UDPEvent options
 * shared by both paths. HTTP events carry an explicit common block serialised from device data,
 * while UDP events carry only a flat ext map and set addDefaultCommon instead.
 */
package com.zalnotix.base.download.downloader;

import android.os.Process;

import com.lordara.base.debug.logger.Logger;
import com.zalnotix.base.download.DownloadManager;
import com.zalnotix.base.download.http_download_report.CommonData;
import com.zalnotix.base.download.http_download_report.HttpCommonData;
import com.zalnotix.base.download.http_download_report.event.HttpEvent;
import com.zalnotix.base.download.udp_download.reporter.udp.UdpDownloadEvent;
import com.zalnotix.base.download.udp_download.reporter.udp.UdpFail;
import com.zalnotix.base.generalness.Generalness;
import com.zalnotix.base.reporter.EventReporter;
import com.zalnotix.base.reporter.UDPEvent;
import com.zalnotix.p2p.P2PManager;

import java.util.HashMap;
import java.util.Map;

public class DownloadReporter {

    private DownloadReporter() {}

    /**
     * Lazy singleton: the holder class is initialised on the first call only, and JVM class
     * initialisation guarantees the instance is created once even under concurrent calls.
     */
    public static DownloadReporter getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final DownloadReporter instance = new DownloadReporter();
    }

    public void reportHttpEvent(final HttpEvent event) {
        Generalness.getInstance().getTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                final HttpCommonData httpCommonData = new HttpCommonData(DownloadManager.getContext(), P2PManager.INSTANCE.getVersion());
                sendCommonReport(event, httpCommonData);
            }
        });
    }

    private void sendCommonReport(BaseEvent event, CommonData commonData) {
        // The common data and the event are each serialised to one JSON string with the shared
        // Gson instance and stored under the keys common and ext.
        Map<String, Object> commonMap = new HashMap<>(1);
        commonMap.put("common", EventReporter.GSON.toJson(commonData));
        Map<String, Object> extMap = new HashMap<>(1);
        extMap.put("ext", EventReporter.GSON.toJson(event));
        // Passes false for addDefaultCommon because a common map is supplied; the UDP path, which
        // sends no common map, passes true.
        sendReport(event, commonMap, extMap, false);
        Logger.debug("DownloadReporter", "http download reporter \n" +
                "actionName = " + event.actionName() + "" +
                "comm = " + commonMap.toString() +
                " " +
                "ext = " + extMap.toString());
    }

    public void reportUdpEvent(final UdpDownloadEvent event) {
        Generalness.getInstance().getTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Map<String, Object> extMap = new HashMap<>(2);
                extMap.put("download_url", event.download_url);
                extMap.put("md5", event.md5);

                // Failure events add the error message and HTTP status code to the URL and MD5
                // that every UDP event carries.
                if (event instanceof UdpFail) {
                    UdpFail fail = (UdpFail) event;
                    extMap.put("err_msg", fail.errMsg);
                    extMap.put("http_status_code", fail.httpStatusCode);
                }

                sendReport(event, null, extMap, true);
                Logger.debug("DownloadReporter", "udp download report \n" +
                        "actionName = " + event.actionName() +
                        " " +
                        "ext = " + extMap.toString());
            }
        });
    }

    private void sendReport(BaseEvent event, Map<String, Object> commonMap, Map<String, Object> extMap, boolean addDefaultCommon) {
        // Fixed for every download report: log tag download, UDP-only delivery, the base-reporter
        // flag and reporter version 3. Only the event id, action name, both maps and the
        // default-common flag vary per call.
        new UDPEvent(event.eventId()).addActionName(event.actionName()).addCommonData(commonMap)
                .addExtObj(extMap).setLogTag("download").setAddDefaultCommon(addDefaultCommon)
                .setOnlyUdpReport(true).setBaseReporter(true).setReporterVersion(3).report();
    }
}
