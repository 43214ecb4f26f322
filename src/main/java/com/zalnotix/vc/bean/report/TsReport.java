/*
 * TS download report that adds the ts file name, its index and a message to the base fields.
 */
package com.zalnotix.vc.bean.report;

/**
 * TS下载相关的上报数据
 */
public class TsReport extends BaseReport {
    public String ts;
    public int tsIndex;
    public String msg;

    public TsReport(long index, int reportId, String event) {
        super(index, reportId, event);
    }
}
