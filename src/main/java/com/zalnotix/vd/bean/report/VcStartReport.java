/*
 * Report adding SDK version, app version and app package name to the base fields.
 */
package com.zalnotix.vd.bean.report;

public class VcStartReport extends BaseReport {

    public int sdkVersion;
    public int appVersion;
    public String appPkgName;

    public VcStartReport(long index, int reportId, String event) {
        super(index, reportId, event);
    }
}
