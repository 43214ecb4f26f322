/*
 * Holds the single res string of a monitor reply; toString shows it.
 */
package com.zalnotix.vd.bean.request;

public class MonitorResp {

    public String res;

    @Override
    public String toString() {
        return "MonitorResp{" +
                "res='" + res + '\'' +
                '}';
    }
}
