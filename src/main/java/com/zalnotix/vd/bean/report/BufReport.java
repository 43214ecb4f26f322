/*
 * Report adding a ts index and a ts string to the base fields.
 */
package com.zalnotix.vd.bean.report;

//传入 ts_index
public class BufReport extends BaseReport {

    public int tsIndex;
    public String ts;

    public BufReport(long index, int reportId, String event) {
        super(index, reportId, event);
    }
}
