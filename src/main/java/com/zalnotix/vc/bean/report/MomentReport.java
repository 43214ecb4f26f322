/*
 * Real-time report that adds a global message and a list of per-ts MomentItem entries to the base
 * fields.
 */
package com.zalnotix.vc.bean.report;

import java.util.List;

/**
 * 实时上报的数据
 */
public class MomentReport extends BaseReport {
    public String globalMsg;
    public List<MomentItem> list;

    public MomentReport(long index, int reportId, String event) {
        super(index, reportId, event);
    }
}
