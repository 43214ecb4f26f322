/*
 * Tracks one segment's download progress and its list of sources for the debug dialog, and formats
 * them as text. The dialog fills fileId, fileLength and tsDuration when the segment is listed,
 * then updates downloadSize and adds UIIpInfo sources as CDN or UDP events arrive. getReport and
 * getHostReport combine the formatted lines into the text sent in reports. getConsumingTime both
 * reads and writes timing state, so calling it starts the clock if none was set.
 */
package com.zalnotix.vc.bean.ui;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class UITsInfo {
    public String fileId;
    public int fileLength;
    public long tsDuration;

    public long downloadSize;
    public String downloadDuration;
    public long startDownloadTick;

    public List<UIIpInfo> hostList = new ArrayList<>();

    /**
     * Builds a new list and swaps the reference instead of appending in place, so a caller looping
     * over the previous reference does not see the list change under it.
     */
    public void addHost(UIIpInfo info) {
        if (info == null) {
            return;
        }
        List<UIIpInfo> list = new ArrayList<>(hostList);
        list.add(info);
        hostList = list;
    }

    /**
     * Returns the first source whose ip matches, or null; CDN sources have a null ip and are
     * skipped.
     */
    public UIIpInfo getIpInfoByIp(String ip) {
        List<UIIpInfo> list = hostList;
        for (int i = 0; i < list.size(); i++) {
            UIIpInfo item = list.get(i);
            if (item != null
                    && item.ip != null
                    && item.ip.equals(ip)) {
                return item;
            }
        }
        return null;
    }

    public UIIpInfo getIpInfoByUrl(String url) {
        List<UIIpInfo> list = hostList;
        for (int i = 0; i < list.size(); i++) {
            UIIpInfo item = list.get(i);
            if (item != null
                    && url.equals(item.url)) {
                return item;
            }
        }
        return null;
    }

    public String getTsName() {
        return "片段名称 " + fileId;
    }

    public String getTsSize() {
        float kb = fileLength / 1024f;
        float v = kb / 1024;
        return "文件大小 "
                + (v > 1 ? (v + "MB") : (kb + "KB"))
                + (tsDuration > 0 ? ("  时长 " + tsDuration) : "");
    }

    public String getDegree() {
        String size = "0KB (0%)";
        if (fileLength > 0 && downloadSize > 0) {
            float kb = downloadSize / 1024f;
            float v = kb / 1024;
            boolean flag = v > 1;
            // Example: 512000 of 1024000 bytes gives kb 500.0, v below 1, and 50 percent, so
            // "500.0KB (50%)".
            size = (flag ? (v + " MB") : (kb + "KB")) + " (" + (int) (downloadSize * 1f / fileLength * 100) + "%)";
        }
        return "已下载 " + size;
    }

    /**
     * While the segment is incomplete, recomputes elapsed time and average speed on each call;
     * once downloadSize reaches fileLength the last computed text is returned unchanged, or null
     * if it was never computed.
     */
    public String getConsumingTime() {
        if (downloadSize < fileLength) {
            if (startDownloadTick == 0) {
                startDownloadTick = SystemClock.elapsedRealtime();
            }
            long time = SystemClock.elapsedRealtime() - startDownloadTick;
            int aver = 0;
            if (fileLength > 0 && downloadSize > 0 && time > 0) {
                float speed = (downloadSize / 1024f);
                // Kilobytes per millisecond times 1000 gives KB/s: 2000 KB over 4000 ms is 0.5, so
                // 500.
                aver = (int) ((speed / time) * 1000);
            }
            downloadDuration = "已耗时 " + time + "ms" + ", 平均速度 " + aver + "KB/s";
        }
        return downloadDuration;
    }

    public String getReport() {
        return getTsName()
                + "\n" + getTsSize()
                + "\n" + getDegree()
                + "\n" + getConsumingTime()
                + "\n";
    }

    public List<String> getHostReport() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < hostList.size(); i++) {
            UIIpInfo ipInfo = hostList.get(i);
            if (ipInfo != null) {
                list.add(ipInfo.getReport());
            }
        }
        return list;
    }
}
