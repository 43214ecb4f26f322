/*
 * Builds the flow report request sent to /v3/vcudp/flow with second domain name flow. The
 * constructor turns a list of Authority entries into per-host traffic records of type V. It wraps
 * them with the caller's identifiers in a ReportParam, which it sets as the request parameters.
 * vcSize is the sum of the valid byte sizes of the non-null authorities, so it equals the total of
 * the vSize fields in the list.
 */
package com.zalnotix.vc.bean.request;

import com.zalnotix.loader.bean.Authority;

import java.util.ArrayList;
import java.util.List;

public class ReportReq extends BaseReq {

    @Override
    public String getApi() {
        return "/v3/vcudp/flow";
    }

    @Override
    protected String getSecondDomainName() {
        return "flow";
    }

    /**
     * Arguments go to ReportParam in order, so devid fills pkgName and totalFileSize fills
     * accelSize. A null or empty authorityList gives vcSize 0 and an empty vc list.
     */
    public ReportReq(String appKey, String resourceId, String devid, long playTimeOnce, long totalFileSize,
                     List<Authority> authorityList) {
        super();
        List<V> vc = new ArrayList<>();
        long vcSize = 0;
        if (authorityList != null && !authorityList.isEmpty()) {
            for (int i = 0; i < authorityList.size(); i++) {
                Authority authority = authorityList.get(i);
                // Null entries are skipped, adding nothing to vcSize or to the list. For example,
                // valid sizes 300 and 200 with one null entry give vcSize 500 and two V records.
                if (authority != null) {
                    vcSize += authority.getValidByteSize();
                    // The host key joins the authority's IP and port with a colon.
                    String address = authority.mIp + ":" + authority.mPort;
                    vc.add(new V(address, authority.getTotalByteSize(), authority.getValidByteSize()));
                }
            }
        }
        setParamObject(new ReportParam(appKey, resourceId, devid, playTimeOnce, totalFileSize, vcSize, vc));
    }

    /**
     * Parameter holder for the flow report; sdkVc is set to 10354 for every instance.
     */
    private class ReportParam {
        String appKey;
        String resourceID;
        String pkgName;
        int sdkVc;
        long playTime;
        long accelSize;
        long vcSize;
        List<V> vc;

        ReportParam(String appKey, String resourceID, String pkgName, long playTime, long accelSize, long vcSize,
                    List<V> vc) {
            this.appKey = appKey;
            this.resourceID = resourceID;
            this.pkgName = pkgName;
            this.sdkVc = 10354;
            this.playTime = playTime;
            this.accelSize = accelSize;
            this.vcSize = vcSize;
            this.vc = vc;
        }
    }

    /**
     * 单个主机的流量：总字节数与有效字节数
     */
    private static class V {
        String host;
        long tSize;
        long vSize;

        V(String host, long tSize, long vSize) {
            this.host = host;
            this.tSize = tSize;
            this.vSize = vSize;
        }

        /**
         * The host is printed under the label ip.
         */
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
