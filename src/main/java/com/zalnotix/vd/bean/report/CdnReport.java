/*
 * Report adding ts index, ts string, request id, URL and a message to the base fields.
 */
package com.zalnotix.vd.bean.report;

//有 ts_index，reqId，url，msg
public class CdnReport extends BaseReport {

    public int tsIndex;
    public String ts;
    public String reqId;
    public String url;
    public String msg;

    public CdnReport(long index, int reportId, String event) {
        super(index, reportId, event);
    }
}
