/*
 * Sends one event as a single UDP datagram on the reporting thread. run checks connectivity and
 * builds the payload according to the event's reporter version. For versions 3 and 4 it also
 * applies the report-control black or white list and may mirror the event to UMADplus. It then
 * resolves the destination and sends. Any exception on this path is logged instead of thrown and
 * nothing is sent; for the app-start action it also calls setAppStartEventReport(false). The
 * socket is closed in the finally block.
 */
package com.zalnotix.base.reporter.impl;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.lordara.base.app.UuidStore;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.NetInfoUtils;
import com.lordara.base.utils.SystemPropertyUtils;
import com.umeng.analytics.dplus.UMADplus;
import com.zalnotix.base.reporter.EventReporter;
import com.zalnotix.base.reporter.UDPEvent;
import com.zalnotix.base.reporter.bean.Event;
import com.zalnotix.base.reporter.bean.ReportControlRsp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Map;

public class UdpReportTask implements Runnable {
    /**
     * Read once when the class loads; used as the domain only when the host filter flag is set and
     * the event names no domain.
     */
    private static final String mosHost = SystemPropertyUtils.getSystemPropertyOrDefault("ro.mos.host", null);
    private boolean trackUmeng;
    private boolean useMosHostFallback;
    private Context context;
    private UDPEvent event;
    private ReportControlRsp controlRsp;
    private String domainName, host;
    private String logTag;
    private int port;

    UdpReportTask(Context context, UDPEvent event, boolean trackUmeng, String host, int port, String domainName, boolean useMosHostFallback, ReportControlRsp controlRsp) {
        this.context = context;
        this.trackUmeng = trackUmeng;
        this.port = port;
        this.host = host;
        this.domainName = domainName;
        this.useMosHostFallback = useMosHostFallback;
        this.controlRsp = controlRsp;
        this.event = event;
        this.setLogTag(context, event);
    }

    private void setLogTag(Context context, UDPEvent event) {
        String packageName = context.getPackageName();
        String packageNameFmt = " ( " + packageName + " )";

        String logTag = event.getLogTag();

        // Example: package com.a with no event tag gives "udp ( com.a )"; with event tag "click"
        // it gives "click ( com.a )", because a non-empty event tag replaces the default.
        this.logTag = TextUtils.isEmpty(packageName) ? "udp" : "udp" + packageNameFmt;
        this.logTag = TextUtils.isEmpty(logTag) ? this.logTag : logTag + packageNameFmt;
    }

    @Override
    public void run() {
        // Applies to the pool thread itself, so later tasks run on that thread keep the background
        // priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        DatagramSocket socket = null;
        try {
            // Turning disconnection into an exception sends it through the same log-and-reset path
            // as any other failure.
            if (!NetInfoUtils.isConnected(context)) {
                throw new NetworkErrorException("The network is disconnected , can't report event!");
            }
            // The socket is returned so the finally block can close it after a successful send.
            socket = sendPacket(prepareEvent(event));
        } catch (Exception e) {
            logFailure(e.toString());
            resetAppStart(event);
        } finally {
            closeSocket(socket);
        }
    }

    private void resetAppStart(UDPEvent event) {
        // Only the action name that ReporterImpl.reportAppStart also uses as its log tag triggers
        // setAppStartEventReport(false) on failure.
        if (TextUtils.equals(event.mActionObject.actionName, "应用启动")) {
            EventReporter.getInstance().setAppStartEventReport(false);
        }
    }

    private UDPEvent prepareEvent(UDPEvent event) {
        // Versions 3 and 4 are checked against report control and may be mirrored to UMADplus;
        // version 5 and any other value only build their payload, so no black or white list
        // applies to them.
        switch (event.getReporterVersion()) {
            case 3:
                checkEvent((Event) event);
                event.createActionObject();
                trackWithUmeng(event);
                break;
            case 4:
                checkEvent((Event) event);
                event.createActionObjectFlatten();
                trackWithUmeng(event);
                break;
            case 5:
                event.createDataFlatten();
                break;
            default:
                event.createEventObject();
                break;
        }
        return event;
    }

    private void trackWithUmeng(UDPEvent event) {
        // Skipped for UDP-only events, for events without an action object, and when MobclickAgent
        // tracking was off in the reporter.
        if (event.isOnlyUdpReport() || event.mActionObject == null || !trackUmeng) return;
        // Each common entry and the uuid are registered as super properties before the action is
        // tracked with its extra map.
        for (Map.Entry<String, Object> entry : event.mActionObject.common.entrySet()) {
            UMADplus.registerSuperProperty(context, entry.getKey(), entry.getValue());
        }
        UMADplus.registerSuperProperty(context, "uuid", UuidStore.getUuid(context));
        UMADplus.track(context, event.mActionObject.actionName, event.mActionObject.extra);
    }


    private void checkEvent(Event event) {
        String actionName = event.mActionObject.actionName;
        // Both throws here are caught in run, so an unnamed or disallowed event is logged and not
        // sent.
        if (TextUtils.isEmpty(actionName)) {
            throw new NullPointerException("The action name is wrong! You must set action name.");
        }
        Logger.info("EventReporter", "The event : " + actionName);
        boolean isInAndNotInBlack = isEventAllowed(actionName);
        if (!isInAndNotInBlack) {
            throw new IllegalStateException("The event can't report, cause by report_control.");
        }
    }

    private DatagramSocket sendPacket(UDPEvent event) throws IOException {
        byte[] requestBytes = event.getBytes();
        String[] address = resolveAddress(event);

        DatagramSocket socket = new DatagramSocket();
        // The port comes from resolveAddress as a string and is parsed back here; the first
        // element is the host.
        InetSocketAddress remoteAddress = new InetSocketAddress(address[0], Integer.parseInt(address[1]));
        DatagramPacket sendPacket = new DatagramPacket(requestBytes, requestBytes.length, remoteAddress);
        socket.send(sendPacket);
        logSuccess(address[0], Integer.parseInt(address[1]));
        return socket;
    }

    private void closeSocket(DatagramSocket socket) {
        if (socket != null) {
            socket.close();
        }
    }

    private String[] resolveAddress(UDPEvent event) {
        String udpHost = chooseHost(event.getSecondDomainName(), event.getDomainName(), event.getHost());
        int udpPort = validPort(event.getPort());
        // A non-empty host from setServer overrides the host built from the event.
        String applyHost = !TextUtils.isEmpty(host) ? host : udpHost;
        // Example: configured port 0 with event port 0 gives 8080; configured port 9000 gives 9000
        // whatever the event carries.
        String applyPort = String.valueOf(port > 0 ? validPort(port) : udpPort);
        String[] address = new String[]{applyHost, applyPort};
        return address;
    }

    private boolean isEventAllowed(String eventName) {
        if (TextUtils.isEmpty(eventName) || controlRsp == null) return true;
        // Type 1 selects white-list mode and any other type black-list mode; a null response or
        // empty name always allows the event.
        return controlRsp.type != 1 ? !inBlackList(eventName) : inWhiteList(eventName);
    }

    private boolean inBlackList(String eventName) {
        // A null or empty black list blocks nothing.
        if (controlRsp.list == null || controlRsp.list.isEmpty()) return false;
        for (ReportControlRsp.ReportControl reportControl : controlRsp.list) {
            if (reportControl == null) continue;
            if (TextUtils.equals(eventName, reportControl.event)) {
                logFailure("The black list contains event when it is < " + eventName + " > , so it will not send data to server!");
                return true;
            }
        }
        return false;
    }

    private boolean inWhiteList(String eventName) {
        if (controlRsp.list != null && !controlRsp.list.isEmpty()) {
            for (ReportControlRsp.ReportControl reportControl : controlRsp.list) {
                // Null entries are skipped, as in the black list.
                if (reportControl == null) continue;
                if (TextUtils.equals(eventName, reportControl.event)) return true;
            }
        }
        // In white-list mode a null or empty list therefore blocks every event.
        logFailure("The white list have not event when it is < " + eventName + " > , so it will not send data to server!");
        return false;
    }

    private String chooseHost(String secondDomainName, String domainName, String eventHost) {
        // An explicit event host wins outright; otherwise subdomain and domain are joined, so a
        // null subdomain with domain "d.com" gives "event.d.com".
        if (!TextUtils.isEmpty(eventHost)) return eventHost;
        return defaultEventName(secondDomainName) + "." + chooseHostName(domainName);
    }

    private String chooseHostName(String domainHost) {
        // Order: the event's domain first, then the system-property host when fallback is on and
        // that host is non-empty, then the configured domain name.
        String host = this.domainName;
        if (!TextUtils.isEmpty(domainHost)) host = domainHost;
        else if (useMosHostFallback && !TextUtils.isEmpty(mosHost)) host = mosHost;
        return host;
    }

    private void logSuccess(String udpHost, int udpPort) {
        // Returns before building any strings when logging is off.
        if (!Logger.isEnabled()) return;
        String logTag = "UdpLogTag : " + this.logTag;
        String host = "Host : " + udpHost;
        String port = "Port : " + udpPort;
        Logger.info("EventReporter", "--------------------------- Udp Event Report Success ----------------------------------------------");
        Logger.info("EventReporter", logTag);
        Logger.info("EventReporter", host);
        Logger.info("EventReporter", port);
        Logger.info("EventReporter", "----------------------------******** End *********-----------------------------------------");
    }

    private void logFailure(String errMsg) {
        if (!Logger.isEnabled()) return;
        String logTag = "UdpLogTag : " + this.logTag;
        String msg = "ErrMsg : " + errMsg;
        Logger.error("EventReporter", "--------------------------- Udp Event Report Fail ------------------------------------------------");
        Logger.error("EventReporter", logTag);
        Logger.error("EventReporter", errMsg);
        Logger.error("EventReporter", "----------------------------******** End *********-----------------------------------------");
    }

    private int validPort(int originPort) {
        // Zero or negative ports become 8080; positive ones pass through unchanged.
        if (originPort <= 0) originPort = 8080;
        return originPort;
    }

    private String defaultEventName(String eventName) {
        return eventName == null ? "event" : eventName;
    }
}
