/*
 * Report adding a single URL to the base report fields.
 */
package com.zalnotix.vd.bean.report;

//包含 url
public class M3u8Report extends BaseReport {

    public String url;

    public M3u8Report(long index, int reportId, String event) {
        super(index, reportId, event);
    }
}
