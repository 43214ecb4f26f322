/*
 * Base holder for data reported to the server, carrying an index, a report type id, an event name,
 * a uuid and a timestamp.
 */
package com.zalnotix.vc.bean.report;

/**
 * 向服务器上报的数据的基类
 */
public class BaseReport {
    public long index;
    public int reportId;
    public String uuid;
    public String event;
    public long time;

    public BaseReport(long index, int reportId, String event) {
        this.index = index;
        this.reportId = reportId;
        this.event = event;
        this.uuid = "";
        // uuid starts empty, and time is the wall-clock milliseconds at construction.
        this.time = System.currentTimeMillis();
    }
}
