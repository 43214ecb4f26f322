/*
 * Report carrying a list of MomentItem entries plus one global message string.
 */
package com.zalnotix.vd.bean.report;

import java.util.List;

public class MomentReport extends BaseReport {

    public List<MomentItem> list;
    public String globalMsg;

    public MomentReport(long index, int reportId, String event) {
        super(index, reportId, event);
    }
}
