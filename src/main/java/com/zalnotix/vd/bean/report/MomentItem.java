/*
 * Groups one ts string, its message and a list of host messages.
 */
package com.zalnotix.vd.bean.report;

import java.util.List;

public class MomentItem {

    public String ts;
    public String tsMsg;
    public List<String> hostMsgList;
}
