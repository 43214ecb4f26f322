/*
 * CDN download report that adds the requested URL, a request id, the ts name and index, and a
 * free-text message to the base fields.
 */
package com.zalnotix.vc.bean.report;

/**
 * CDN下载相关的上报数据
 */
public class CdnReport extends BaseReport {

    public String url; // 请求cdn下载链接时的url
    public String reqId;
    public String ts; // ts的文件名
    public int tsIndex; // ts的index
    public String msg;

    public CdnReport(long index, int reportId, String event) {
        super(index, reportId, event);
    }
}
