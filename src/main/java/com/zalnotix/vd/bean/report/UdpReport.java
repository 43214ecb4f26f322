/*
 * Report adding ts index, ts string, request id and a message to the base fields.
 */
package com.zalnotix.vd.bean.report;

//ts_index, ts, reqId, msg 上报
public class UdpReport extends BaseReport {

    public int tsIndex;
    public String ts;
    public String reqId;
    public String msg;

    public UdpReport(long index, int reportId, String event) {
        super(index, reportId, event);
    }
}
