/*
 * Sends HTTP status events as UDP event 0x0100 under second domain "hevent", carrying URL path,
 * status code, duration and request count. reportRequest picks the source: type-2 requests report
 * the response through reportResult, skipping assert-data requests, while other types report
 * through reportStatusCode. Both paths report only while HttpManager is not ready, and they
 * swallow any exception. buildSignature and getSecret derive values from dictionary text.
 */
package com.zalnotix.base.http.report;

import android.text.TextUtils;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.DictionaryUtils;
import com.lordara.base.utils.Md5Util;
import com.lordara.base.utils.UrlUtils;
import com.zalnotix.base.http.HttpManager;
import com.zalnotix.base.http.request.HttpRequest;
import com.zalnotix.base.http.request.engine.DataEngine;
import com.zalnotix.base.http.request.result.HttpResponse;
import com.zalnotix.base.reporter.UDPEvent;

import java.io.File;

public class HttpEventReporter {

  private static volatile HttpEventReporter INSTANCE;

  public static HttpEventReporter getInstance() {
    if (INSTANCE == null) {
      synchronized (HttpEventReporter.class) {
        if (INSTANCE == null) INSTANCE = new HttpEventReporter();
      }
    }
    return INSTANCE;
  }

  public void reportRequest(HttpRequest request, HttpResponse response) {
    // Type 2 takes the response-based path; any other type uses the response status code cast to
    // short.
    if (request.getReqType() == 2) {
      if (!request.isRequestAssertData()) {
        getInstance().reportResult(response);
      }
    } else {
      getInstance().reportStatusCode(request, (short) response.getStatusCode());
    }
  }

  public void reportStatusCode(HttpRequest request, short statusCode) {
    if (request == null || !shouldReport(request)) {
      return;
    }
    try {
      String urlPath = UrlUtils.getUrlPath(request.reqUrl());
      // A path equal to File.separator, the bare root, is not reported.
      if (TextUtils.equals(File.separator, urlPath)) {
        return;
      }

      Logger.info("HttpRequest_EventReporter", "状态码上报：api = " + urlPath + " ,statusCode = " + statusCode + " ,duration = " + request.getDuration() + " ,requestCount = " + request.getRequstCount());
      reportEvent(urlPath, statusCode, request.getDuration(), request.getRequstCount());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean shouldReport(HttpRequest request) {
    return !HttpManager.getInstance().isReady() && !request.isRequestAssertData();
  }

  public void reportResult(HttpResponse response) {
    if (HttpManager.getInstance().isReady() || response == null) {
      return;
    }
    try {
      String urlPath = UrlUtils.getUrlPath(response.getReqUrl());
      int statusCode = response.getStatusCode();
      long duration = response.getRequestDuration();
      long requestCount = response.getRequestCount();
      reportEvent(urlPath, statusCode, duration, requestCount);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Parses the timestamp as a long (NumberFormatException if it is not numeric) and XORs it with a
   * dictionary number. It MD5s the first four digits plus a dictionary suffix, reads the last two
   * hex characters as 0 to 255 and appends that in decimal. For example, code 123456 with a digest
   * ending "1f" gives "12345631". A code shorter than four characters makes substring throw.
   */
  public static String buildSignature(String timeStamp) {
    long value = Long.parseLong(timeStamp);
    long key = Long.parseLong(DictionaryUtils.getDictionaryText(false, "w4TDnSHDrgRpwo/Dr3sQJsOmW04nXg=="));
    long code = value ^ key;
    String str = String.valueOf(code);
    String md5First = Md5Util.digestString(str.substring(0, 4) + DictionaryUtils.getDictionaryText(false, "eQ4ITmHCiHV4IynChMOHWcOywq47"));
    String md5Part = md5First.substring(md5First.length() - 2);
    int crc = Integer.valueOf(md5Part, 16);
    return str + crc;
  }

  private void reportEvent(Object... values) {
    new UDPEvent((short) 0x0100).setLogTag("HTTP STATUS CODE")
        .addValues(values)
        .setSecondDomainName("hevent").report();
  }

  /**
   * Delegates to DictionaryUtils with DataEngine.encodedValue and length 32.
   */
  public static String getSecret() {
    return DictionaryUtils.getDictionaryLabel(false, DataEngine.encodedValue, 32);
  }

}
