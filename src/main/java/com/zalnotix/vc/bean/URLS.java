/*
 * Host names and request paths for the resource, flow, monitor and kl endpoints. The paths begin
 * with a slash so they can be appended directly to a host.
 */
package com.zalnotix.vc.bean;

public class URLS {

    public static final String ONLINE_HOST = "entry.media-cloud.example";
    public static final String URL_RESOURCE = "/v3/vcudp/resource";
    public static final String URL_REPORT   = "/v3/vcudp/flow";
    public static final String URL_MONITOR  = "/v3/vcudp/monitor";

    public static final String KL_PARAM = "/v2/vcudp/kl";
    public static final String HOST_KL = "p2.entry.media-cloud.example";
}
