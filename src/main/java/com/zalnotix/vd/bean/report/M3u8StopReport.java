/*
 * Report adding a URL and a message string to the base report fields.
 */
package com.zalnotix.vd.bean.report;

//包含 url，msg
public class M3u8StopReport extends BaseReport {

    public String url;
    public String msg;

    public M3u8StopReport(long index, int reportId, String event) {
        super(index, reportId, event);
    }
}
