/*
 * M3U8 request report that adds only the playlist request URL to the base fields.
 */
package com.zalnotix.vc.bean.report;

/**
 * M3U8请求相关的上报数据
 */
public class M3u8Report extends BaseReport {
    public String url; // m3u8的请求地址

    public M3u8Report(long index, int reportId, String event) {
        super(index, reportId, event);
    }
}
