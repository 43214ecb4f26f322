/*
 * Constants for two host names and four API paths; ResourceReq, ReportReq and MonitorReq return
 * URL_RESOURCE, URL_REPORT and URL_MONITOR from getApi.
 */
package com.zalnotix.vd.bean;

public class URLS {
    public static final String ONLINE_HOST = "entry.service.example";
    public static final String HOST_KL = "p2.entry.service.example";
    public static final String KL_PARAM = "/v2/vcudp/kl";
    public static final String URL_RESOURCE = "/v3/vcudp/resudp";
    public static final String URL_REPORT = "/v3/vcudp/flow";
    public static final String URL_MONITOR = "/v3/vcudp/monitor";
}
