/*
 * Common report fields: index, report id and event are set by the constructor, uuid starts empty
 * and time is stamped.
 */
package com.zalnotix.vd.bean.report;

public class BaseReport {

    public long index;
    //uuid
    public String uuid;
    //ms
    public long time;
    public String event;
    public int reportId;

    public BaseReport(long index, int reportId, String event) {
        this.index = index;
        this.reportId = reportId;
        this.event = event;
        uuid = "";
        // Taken once at construction, in epoch milliseconds.
        time = System.currentTimeMillis();
    }
}
