/*
 * Report adding ts index, ts string, a message and a reason string to the base fields.
 */
package com.zalnotix.vd.bean.report;

//tsIndex, ts, msg, reason
public class ReleaseReport extends BaseReport {

    public int tsIndex;
    public String ts;
    public String msg;
    public String reason;

    public ReleaseReport(long index, int reportId, String event) {
        super(index, reportId, event);
    }
}
