/*
 * Builds the flow report request: the constructor turns each non-null Authority into a HostTraffic
 * entry keyed by "ip:port" with total and valid byte sizes, adds up the valid sizes into vcSize,
 * and stores everything with the caller's values in a ReportParam set as the request parameters.
 * getApi and getSecondDomainName route it to URL_REPORT under "flow", while domain and parse type
 * come from BaseReq.
 */
package com.zalnotix.vd.bean.request;

import com.zalnotix.loader.bean.Authority;
import com.zalnotix.vd.bean.URLS;

import java.util.ArrayList;
import java.util.List;

//当前资源加载完成或者当前资源播放完成时加速上报
public class ReportReq extends BaseReq {

    /**
     * A null or empty list leaves vc empty and vcSize 0, and null entries are skipped; for two
     * authorities with valid sizes 300 and 200 the result is vcSize 500 and two HostTraffic
     * entries.
     */
    public ReportReq(String appKey, String resourceId, String pkgName, long playTime, long accelSize, List<Authority> list) {

        long vcSize = 0;

        long vSize;
        long tSize;

        List<Authority> authorityList = list;
        List<HostTraffic> vc = new ArrayList<>();
        if(authorityList != null && !authorityList.isEmpty()){
            for(int i = 0;i< authorityList.size();i++){
                Authority authority = authorityList.get(i);
                if(authority != null){
                    // Only valid bytes feed vcSize; total bytes are kept per host but never
                    // summed.
                    vSize =authority.getValidByteSize();
                    vcSize = vcSize+vSize;
                    // Host label joins mIp and mPort with a colon, giving the form "ip:port".
                    String host = authority.mIp + ":" + authority.mPort;
                    tSize =authority.getTotalByteSize();
                    HostTraffic hostTraffic = new HostTraffic(host,tSize,vSize);
                    vc.add(hostTraffic);
                }
            }
        }

        setParamObject(new ReportParam(appKey, resourceId, pkgName, playTime, accelSize, vcSize, vc));
    }

    @Override
    public String getApi() {
        return URLS.URL_REPORT;
    }

    @Override
    protected String getSecondDomainName() {
        return "flow";
    }

    /**
     * Parameter holder for the request; it is an inner class, so each instance also refers to its
     * enclosing ReportReq.
     */
    private class ReportParam {
        String appKey;
        String resourceID;
        String pkgName;
        long playTime;
        long accelSize;
        long vcSize;
        int sdkVc;
        List<HostTraffic> vc;

        /**
         * Argument names differ from field names: speedSize becomes accelSize and download becomes
         * vcSize.
         */
        ReportParam(String appKey, String resourceID, String pkgName, long playTime, long speedSize, long download, List<HostTraffic> vc) {
            this.appKey = appKey;
            this.resourceID = resourceID;
            this.pkgName = pkgName;
            // Fixed at 10005 whatever the caller passes.
            this.sdkVc = 10005;
            this.playTime = playTime;
            this.accelSize = speedSize;
            this.vcSize = download;
            this.vc = vc;
        }
    }

    /**
     * One entry per non-null Authority: tSize holds total bytes and vSize valid bytes; toString
     * prints the class as V and the host as ip.
     */
    private static class HostTraffic {

        String host;
        long tSize;
        long vSize;

        HostTraffic(String host, long tSize, long vSize) {
            this.host = host;
            this.tSize = tSize;
            this.vSize = vSize;
        }

        @Override
        public String toString() {
            return "V{" +
                    "ip='" + host + '\'' +
                    ", tSize=" + tSize +
                    ", vSize=" + vSize +
                    '}';
        }
    }
}
