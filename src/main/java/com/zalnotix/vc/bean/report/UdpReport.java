/*
 * UDP download report that adds a request id, the ts file name and index, and a message to the
 * base report.
 */
package com.zalnotix.vc.bean.report;

/**
 * UDP下载相关的上报数据
 */
public class UdpReport extends BaseReport {

    public String reqId;
    public String ts; // ts的文件名
    public int tsIndex; // ts的文件索引
    public String msg;

    public UdpReport(long index, int reportId, String event) {
        super(index, reportId, event);
    }
}
