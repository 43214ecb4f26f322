/*
 * One real-time report entry: a ts name, its message and a list of per-host messages.
 */
package com.zalnotix.vc.bean.report;

import java.util.List;

/**
 * 实时上报的单项数据
 */
public class MomentItem {
    public String ts;
    public String tsMsg;
    public List<String> hostMsgList;
}
