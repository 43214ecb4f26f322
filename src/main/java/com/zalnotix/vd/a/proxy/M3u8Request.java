/*
 * Sends one synchronous playlist request for a URL and reports its start, and its end with the
 * elapsed time, to EventReporter.
 */
package com.zalnotix.vd.a.proxy;

import android.os.SystemClock;

import com.zalnotix.base.http.request.result.SimpleHttpResponse;
import com.zalnotix.vd.EventReporter;
import com.zalnotix.vd.bean.request.ResourceReq;
import com.zalnotix.vd.bean.request.ResourceResp;
import com.zalnotix.vd.util.LogUtil;

public class M3u8Request {

    /**
     * 上报m3u8请求结束：
     * 请求结果：失败或成功
     * 耗时：从请求开始到上报时的时长
     */
    private void reportResult(String reqUrl, String reason, long uptimeMillis) {
        // Uptime is used, so wall-clock changes do not affect the elapsed time; e.g. begin 1000
        // and now 1350 gives a reported time of 350ms.
        long duration = SystemClock.uptimeMillis() - uptimeMillis;
        String result = reason + "，耗时" + duration + "ms";
        EventReporter.INSTANCE.m3u8Stop(reqUrl, result);
    }

    public ResourceResp request(String url) {
        // 封装请求
        ResourceReq vcRequest = new ResourceReq(url, url);
        LogUtil.d("M3u8Request", "vcRequest " + url);
        long beginTime = SystemClock.uptimeMillis();

        String reqUrl = vcRequest.reqUrl();

        // 埋点，上报开始
        EventReporter.INSTANCE.m3u8Start(reqUrl);
        // 发起m3u8请求
        SimpleHttpResponse response = vcRequest.executeSyn(ResourceResp.class);
        // Any status other than 200, or a result that is not a ResourceResp, falls through to the
        // failure report with the status code and returns null. Each return path sends exactly one
        // end report.
        if (response.getStatusCode() == 200) {
            Object result = response.getResult();
            if (result != null && result instanceof ResourceResp) {
                ResourceResp resourceResp = (ResourceResp) response.getResult();
                LogUtil.d("M3u8Request", "vcRequest resourceResp: " + resourceResp);
                if (resourceResp == null) {
                    reportResult(reqUrl, "返回数据为空", beginTime);
                    return null;
                } else {
                    // 保存埋点开关，用于后面是否要进行埋点以及上报
                    EventReporter.INSTANCE.setOpen(resourceResp.monSwitch);
                    reportResult(reqUrl, "请求成功", beginTime);
                    return resourceResp;
                }
            }
        }
        reportResult(reqUrl, "请求失败, Code=" + response.getStatusCode(), beginTime);
        return null;
    }
}
