/*
 * Report for releasing a channel, recording the ts name and index plus a reason and a message.
 */
package com.zalnotix.vc.bean.report;

/**
 * 释放通道时的上报数据
 */
public class ReleaseReport extends BaseReport {
    public String ts;
    public int tsIndex;
    public String reason;
    public String msg;

    public ReleaseReport(long index, int reportId, String event) {
        super(index, reportId, event);
    }
}
