/*
 * Holds the statistics for one download source of a segment, either a UDP peer (ip and port) or a
 * CDN URL, and turns them into labelled text lines; getReport gives the CDN line alone when url is
 * non-empty, otherwise the host, rate, flow and state lines.
 */
package com.zalnotix.vc.bean.ui;

import android.text.TextUtils;

public class UIIpInfo {
    public String ip;
    public int port;
    public int start;
    public int end;
    public long realRate;
    public long validRate;
    public long totalFlow;
    public String state;
    public String url;

    public String getUrl() {
        return "CDN " + url;
    }

    public String getHost() {
        return "UDP " + ip + ":" + port;
    }

    /**
     * Integer division runs before the float cast, so a realRate of 1536 becomes 1 and prints as
     * 1.0KB/S.
     */
    public String getRate() {
        return "真实速度 " + (float) (realRate / 1024L) + "KB/S\n"
                + "有效速度 " + (float) (validRate / 1024L) + "KB/S";
    }

    public String getFlow() {
        // Example: 3145728 bytes gives kb 3072 and v 3.0, so "3.0 MB"; 512000 bytes gives v below
        // 1, so "500.0KB".
        float kb = totalFlow / 1024f;
        float v = kb / 1024;
        return "总下载量 " + (v > 1 ? (v + " MB") : (kb + "KB"));
    }

    public String getState() {
        if (end > 0) {
            return "当前状态 " + state + " [" + start + "," + end + "]";
        } else {
            return "当前状态 " + state;
        }
    }

    public String getReport() {
        if (TextUtils.isEmpty(url)) {
            return getHost()
                    + "\n" + getRate()
                    + "\n" + getFlow()
                    + "\n" + getState()
                    + "\n";
        } else {
            return getUrl();
        }
    }
}
