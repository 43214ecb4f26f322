/*
 * Collects playback report entries as JSON strings in an in-memory list for one current channel.
 * Each report method fills a report bean with a new sequence number and a comma-joined URL list,
 * then serializes it with JsonUtil. addRecord appends each string with the current time and keeps
 * the list at 500 entries. Open, close and parse reports are skipped while no channel is set, but
 * preroll reports are not.
 */
package com.gartera.manager;

import com.gartera.bean.report.ReportCloseUrl;
import com.gartera.bean.report.ReportOpenUrl;
import com.gartera.bean.report.ReportParserUrl;
import com.gartera.bean.report.ReportPreroll;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.util2.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class ReportManager {

    /**
     * Guards the record list and the open and close time strings.
     */
    public static final byte[] lock = new byte[1];
    private static ReportManager instance;
    public static int sequence = 0;
    private String openTime;
    private String closeTime;
    private TvChannelBean channel;
    private int type;
    private int mode;
    private List<String> records;

    private ReportManager() {
        records = new ArrayList<>();
    }

    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    /**
     * Returns the live list, not a copy, while addRecord changes it under lock.
     */
    public List<String> getRecords() {
        return records;
    }

    public void setChannel(TvChannelBean channel) {
        this.channel = channel;
    }

    public String getChannelName() {
        if (channel != null) {
            return channel.getName();
        }
        return "";
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void reportClose(int action, List<String> urlLog, long time) {
        if (channel == null) return;
        ReportCloseUrl closeUrl = new ReportCloseUrl();
        closeUrl.setSeq(nextSeq());
        closeUrl.setUrl(joinUrls(urlLog));
        closeUrl.setAction(action);
        closeUrl.setType(type);
        closeUrl.setMode(mode);
        closeUrl.setClose_time(time);
        addRecord(JsonUtil.toJson(closeUrl));
    }

    /**
     * Synchronized on the instance while incrementing a static counter; numbers start at 1 and
     * rise by one per report.
     */
    public synchronized int nextSeq() {
        sequence++;
        return sequence;
    }

    private void addRecord(String record) {
        synchronized (lock) {
            // Each entry is the millisecond time, a colon, then the JSON; adding a 501st entry
            // removes the oldest.
            records.add(System.currentTimeMillis() + ":" + record);
            if (records.size() > 500) {
                records.remove(0);
            }
        }
    }

    public void markOpenTime() {
        synchronized (lock) {
            openTime = System.currentTimeMillis() + "";
        }
    }

    public void markCloseTime() {
        synchronized (lock) {
            closeTime = System.currentTimeMillis() + "";
        }
    }

    //用逗号,把list 转为String
    public String joinUrls(List<String> list) {
        // For example, ["a", "b"] becomes "a,b".
        if (list == null || list.size() == 0) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) buffer.append(",");
            buffer.append(list.get(i));
        }
        return buffer.toString();
    }

    /**
     * 上报 打开频道 信息
     */
    public void reportOpen(int action, List<String> urlLog) {
        if (channel == null) return;
        // Close reports carry the mode set here; before any open report it is 0.
        this.mode = 4;
        ReportOpenUrl openUrl = new ReportOpenUrl();
        openUrl.setSeq(nextSeq());
        openUrl.setMode(mode);
        openUrl.setAction(action);
        openUrl.setType(type);
        openUrl.setUrl(joinUrls(urlLog));
        addRecord(JsonUtil.toJson(openUrl));
    }

    /**
     * 上报 解析 频道 信息
     */
    public void reportParse(List<String> urlLog) {
        if (channel == null) return;
        ReportParserUrl parseUrl = new ReportParserUrl();
        parseUrl.setSeq(nextSeq());
        parseUrl.setUrl(joinUrls(urlLog));
        addRecord(JsonUtil.toJson(parseUrl));
    }

    public void reportPreroll(ReportPreroll preroll) {
        preroll.setSeq(nextSeq());
        addRecord(JsonUtil.toJson(preroll));
    }
}
