/*
 * Records a failed HTTPS call in public fields set by the caller. report() logs the object, copies
 * the fields and the app id into mExtMap, then sends them as an encrypted, UDP-only event with id
 * 259 and reporter version 3.
 */
package com.zalnotix.base.http.report;

import com.lordara.base.debug.logger.Logger;
import com.zalnotix.base.http.request.stream.RequestConfig;
import com.zalnotix.base.reporter.UDPEvent;

import java.util.HashMap;

public class HttpsApiFailReporter {

  public int apiCode;

  public String apiErrMsg;

  public String apiContent;

  public String api;

  public String url;

  /**
   * Six entries go into a map sized 4, so it grows; it is kept across reports, with the same keys
   * overwritten each time.
   */
  private HashMap<String, Object> mExtMap = new HashMap<>(4);

  public void report() {
    // Logging runs before fillParams, so the printed mExtMap holds the previous report's entries,
    // or nothing on the first call.
    Logger.debug("HTTPS_API_FAIL", "HttpsApiFailReporter = " + this.toString());
    fillParams();
    sendUdpEvent();
  }

  private void sendUdpEvent() {
    new UDPEvent((short) 259)
        .addActionName("Https接口请求失败")
        .addExtObj(mExtMap)
        .setReporterVersion(3)
        .setLogTag("HTTPS_API_FAIL")
        .setEncryptContent(true)
        .setAddDefaultCommon(true)
        .setOnlyUdpReport(true)
        .setBaseReporter(true)
        .report();
  }

  private void fillParams() {
    mExtMap.put("api_code", apiCode);
    mExtMap.put("api_errmsg", apiErrMsg);
    mExtMap.put("api_content", apiContent);
    mExtMap.put("api", api);
    mExtMap.put("url", url);
    mExtMap.put("patch_version", RequestConfig.getAppId());
  }

  @Override
  public String toString() {
    return "HttpsApiFailReporter{" +
        "apiCode=" + apiCode +
        ", apiErrMsg='" + apiErrMsg + '\'' +
        ", apiContent='" + apiContent + '\'' +
        ", api='" + api + '\'' +
        ", url='" + url + '\'' +
        ", mExtMap=" + mExtMap +
        '}';
  }
}
