/*
 * Tracks one TS segment's download progress and the UIIpInfo entries for the sources serving it,
 * and builds Chinese report lines from them. getReport joins the name, size, progress and
 * elapsed-time lines, and getHostReport returns one report per non-null source. Sources are looked
 * up by ip or url and added by replacing the list rather than changing it.
 */
package com.zalnotix.vd.bean.ui;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class UITsInfo {
    public String fileId;
    public int fileLength;
    public long downloadSize;
    public long tsDuration;
    public List<UIIpInfo> hostList = new ArrayList<>();
    public long startDownloadTick;
    public String downloadDuration;

    public void addHost(UIIpInfo host) {
        if (host == null) {
            return;
        }
        // A new list is built and then swapped in, so a lookup that has already copied the old
        // reference into a local keeps iterating a list that does not change under it.
        List<UIIpInfo> newList = new ArrayList<>(hostList);
        newList.add(host);
        hostList = newList;
    }

    public UIIpInfo getIpInfoByIp(String ip) {
        List<UIIpInfo> currentList = hostList;
        for (int i = 0; i < currentList.size(); i++) {
            UIIpInfo ipInfo = currentList.get(i);
            if (ipInfo != null && ipInfo.ip != null && ipInfo.ip.equals(ip)) {
                return ipInfo;
            }
        }
        return null;
    }

    public UIIpInfo getIpInfoByUrl(String url) {
        List<UIIpInfo> currentList = hostList;
        for (int i = 0; i < currentList.size(); i++) {
            UIIpInfo ipInfo = currentList.get(i);
            // url must be non-null here because equals is called on it; entries whose url is null
            // never match.
            if (ipInfo != null && url.equals(ipInfo.url)) {
                return ipInfo;
            }
        }
        return null;
    }

    public String getTsName() {
        return "片段名称 " + fileId;
    }

    public String getTsSize() {
        float tsK = fileLength / 1024f;
        float tsM = tsK / 1024f;
        String tsSize = tsM > 1 ? tsM + "MB" : tsK + "KB";
        String duration = tsDuration > 0 ? "  时长 " + tsDuration : "";
        return "文件大小 " + tsSize + duration;
    }

    public String getDegree() {
        String result = "0KB (0%)";
        if (fileLength > 0 && downloadSize > 0) {
            float currK = downloadSize / 1024f;
            float currM = currK / 1024f;
            String currentSize = currM > 1 ? currM + " MB" : currK + "KB";
            // Percent is truncated: 512000 of 1024000 bytes gives 50, and 1023 of 1024 bytes gives
            // 99.
            result = currentSize + " (" + (int) (downloadSize * 1f / fileLength * 100) + "%)";
        }
        return "已下载 " + result;
    }

    public String getConsumingTime() {
        // Once downloadSize reaches fileLength the last computed text is returned unchanged, and
        // it is null if no earlier call computed one.
        if (downloadSize < fileLength) {//未完成下载
            // The start tick is set on the first call made while unfinished, so elapsed time
            // counts from the first query rather than from the real start of the download.
            if (startDownloadTick == 0) {
                startDownloadTick = SystemClock.elapsedRealtime();
            }
            long currentTick = SystemClock.elapsedRealtime();
            long time = currentTick - startDownloadTick;
            int speedInt = 0;
            if (fileLength > 0 && downloadSize > 0 && time > 0) {//正在下载
                // Bytes per millisecond scaled to KB per second: 2048000 bytes over 1000 ms gives
                // 2000 KB/s.
                float speed = downloadSize / 1024f / time * 1000;
                speedInt = (int) speed;
            }
            downloadDuration = "已耗时 " + time + "ms, 平均速度 " + speedInt + "KB/s";
        }
        return downloadDuration;
    }

    public String getReport() {
        StringBuilder sb = new StringBuilder();
        sb.append(getTsName()).append('\n');
        sb.append(getTsSize()).append('\n');
        sb.append(getDegree()).append('\n');
        sb.append(getConsumingTime()).append('\n');
        return sb.toString();
    }

    public List<String> getHostReport() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < hostList.size(); i++) {
            UIIpInfo ipInfo = hostList.get(i);
            if (ipInfo != null) {
                String str = ipInfo.getReport();
                list.add(str);
            }
        }
        return list;
    }


}
