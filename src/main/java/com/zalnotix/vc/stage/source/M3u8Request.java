/*
 * Fetches one resource description, either directly over OkHttp (requestVd) or through a
 * synchronous ResourceReq (requestVc), and returns null on failure. Each request sends a start
 * event to EventReporter and, on each shown return path, a stop event carrying a result message
 * and the elapsed time. The monitoring switch is also updated from the URL query or from the
 * response.
 */
package com.zalnotix.vc.stage.source;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalnotix.base.http.request.result.SimpleHttpResponse;
import com.zalnotix.vc.EventReporter;
import com.zalnotix.vc.bean.request.ResourceReq;
import com.zalnotix.vc.bean.request.ResourceResp;
import com.zalnotix.vc.util.HlsResourceUtil;
import com.zalnotix.vc.util.LogUtil;
import com.zalnotix.vc.util.OkHttpUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 向 VC 服务请求资源
 */

public class M3u8Request {

    private OkHttpClient httpClient = OkHttpUtil.INSTANCE.getHttpClient();

    public ResourceResp requestVd(String url) {
        String vdUrl = "http" + url.substring(2, url.length());
        LogUtil.d("M3u8Request", "vdRequest: " + vdUrl);
        long startTime = SystemClock.elapsedRealtime();
        EventReporter.INSTANCE.m3u8Start(vdUrl);
        Response response = OkHttpUtil.getResponseWithout404(httpClient, vdUrl);
        // A null response or body is reported with an empty message before returning null.
        if (response == null) {
            reportRequestDone(vdUrl, "", startTime);
            return null;
        }
        ResponseBody body = response.body();
        if (body == null) {
            reportRequestDone(vdUrl, "", startTime);
            return null;
        }
        try {
            String resourceResp = body.string();
            LogUtil.d("M3u8Request", "vdRequest resourceResp: " + resourceResp);
            if (TextUtils.isEmpty(resourceResp)) {
                reportRequestDone(vdUrl, "返回数据为空", startTime);
                return null;
            }

            ResourceResp resp = HlsResourceUtil.parseResource(resourceResp);

            // Reached only with a non-empty body; the monSwitch query value of the original URL
            // turns monitoring on when it equals true, ignoring case.
            reportMonSwitch(url);

            reportRequestDone(vdUrl, "请求成功", startTime);

            return resp;
        } catch (IOException e) {
            reportRequestDone(vdUrl, "请求失败，IO 异常", startTime);
        }
        return null;
    }

    private void reportMonSwitch(String url) {
        Uri uri = Uri.parse(url);
        if (uri != null) {
            String monSwitch = uri.getQueryParameter("monSwitch");
            EventReporter.INSTANCE.setOpen("true".equalsIgnoreCase(monSwitch));
        }
    }

    private void reportRequestDone(String url, String message, long startTime) {
        // Appends the elapsed milliseconds to the message before sending the stop event.
        message += "，耗时" + (SystemClock.elapsedRealtime() - startTime) + "ms";
        EventReporter.INSTANCE.m3u8Stop(url, message);
    }

    public ResourceResp requestVc(String url) {
        ResourceReq resourceReq = new ResourceReq(url, url);
        LogUtil.d("M3u8Request", "vcRequest " + url);
        ResourceResp resp = null;
        long startSyn = SystemClock.uptimeMillis();
        String reqUrl = resourceReq.reqUrl();
        EventReporter.INSTANCE.m3u8Start(reqUrl);
        SimpleHttpResponse handle = resourceReq.executeSyn(ResourceResp.class);
        // Only an HTTP 200 carrying a ResourceResp counts as success; other codes or result types
        // fall through to a failure report that includes the status code.
        if (handle.getStatusCode() == HttpURLConnection.HTTP_OK) {
            Object signResult = handle.getResult();
            if (signResult != null && signResult instanceof ResourceResp) {
                resp = (ResourceResp) handle.getResult();
                LogUtil.d("M3u8Request", "vcRequest resourceResp: " + resp);
                if (resp == null) {
                    reportRequestDone(reqUrl, "返回数据为空", startSyn);
                    return null;
                }
                // Unlike requestVd, the switch here comes from the response rather than from the
                // URL.
                EventReporter.INSTANCE.setOpen(resp.monSwitch);
                reportRequestDone(reqUrl, "请求成功", startSyn);
                return resp;
            }
        }
        reportRequestDone(reqUrl, "请求失败, Code=" + handle.getStatusCode(), startSyn);
        return null;
    }
}
