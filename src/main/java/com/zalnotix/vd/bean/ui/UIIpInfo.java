/*
 * Holds one source's statistics for a TS download and formats them as Chinese report text.
 * getReport picks the form: an empty url gives host, rate, flow and state lines, while a url gives
 * only the CDN line.
 */
package com.zalnotix.vd.bean.ui;

import android.text.TextUtils;

/**
 * url 为空时 ip 和 port 有效，
 * 否则 url 有效
 */
public class UIIpInfo {
    public String url;
    public String ip;
    public int port;
    public long realRate;
    public long validRate;
    public long totalFlow;
    public String state;
    public int start;
    public int end;

    public String getUrl() {
        return "CDN " + url;
    }


    public String getHost() {
        return "UDP " + ip + ":" + port;
    }

    public String getRate() {
        StringBuilder sb = new StringBuilder();
        // The division runs on longs before the float cast, so fractions are dropped: 1536 bytes
        // per second shows as 1.0KB/S.
        sb.append("真实速度 ").append((float) (realRate / 1024)).append("KB/S\n");
        sb.append("有效速度 ").append((float) (validRate / 1024)).append("KB/S");
        return sb.toString();
    }

    public String getFlow() {
        float kb = totalFlow / 1024f;
        float mb = kb / 1024f;
        // MB is used only above one MB, so exactly 1048576 bytes prints as 1024.0KB.
        String flow = mb > 1 ? mb + " MB" : kb + "KB";
        return "总下载量 " + flow;
    }

    public String getState() {
        // The range is shown only when end is positive.
        if (end > 0) {
            return "当前状态 " + state + " [" + start + "," + end + "]";
        } else {
            return "当前状态 " + state;
        }

    }

    public String getReport() {
        String result = "";
        if (TextUtils.isEmpty(url)) {
            result = getHost() + '\n' + getRate() + '\n' + getFlow() + '\n' + getState() + '\n';
        } else {
            result = getUrl();
        }
        return result;
    }
}
