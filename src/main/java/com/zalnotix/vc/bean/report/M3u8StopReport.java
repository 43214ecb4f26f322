/*
 * Report for the end of an M3U8 download, adding its URL and a message to the base fields.
 */
package com.zalnotix.vc.bean.report;

/**
 * M3U8结束下载时的上报数据
 */
public class M3u8StopReport extends BaseReport {
    public String url;
    public String msg;

    public M3u8StopReport(long index, int reportId, String event) {
        super(index, reportId, event);
    }
}
