/*
 * Player buffering report that adds the ts file name and index to the base report fields.
 */
package com.zalnotix.vc.bean.report;

/**
 * 播放器缓冲相关的上报数据
 */
public class BufReport extends BaseReport {

    public String ts; // ts的文件名
    public int tsIndex; // ts的index

    public BufReport(long index, int reportId, String event) {
        super(index, reportId, event);
    }

}
