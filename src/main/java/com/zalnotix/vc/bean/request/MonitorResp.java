/*
 * Monitor response holding a single res string, with a readable toString.
 */
package com.zalnotix.vc.bean.request;

public class MonitorResp {
    public String res;

    @Override
    public String toString() {
        return "MonitorResp{" +
                "res='" + res + '\'' +
                '}';
    }
}
