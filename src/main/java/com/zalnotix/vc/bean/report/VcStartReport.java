/*
 * Report made at VC startup that adds an integer app version, the app package name and an SDK
 * version to the base fields.
 */
package com.zalnotix.vc.bean.report;

/**
 * VC启动时的上报数据
 */
public class VcStartReport extends BaseReport {
    public int appVersion;
    public String appPkgName;
    public int sdkVersion;

    public VcStartReport(long index, int reportId, String event) {
        super(index, reportId, event);
    }
}
