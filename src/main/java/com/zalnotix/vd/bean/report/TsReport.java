/*
 * Report adding a ts index, a ts string and a message to the base fields.
 */
package com.zalnotix.vd.bean.report;

//ts_index，ts和msg上报
public class TsReport extends BaseReport {

    public int tsIndex;
    public String ts;
    public String msg;

    public TsReport(long index, int reportId, String event) {
        super(index, reportId, event);
    }
}
