/*
 * Records a failed API call and a related kl result in public fields set by the caller. report()
 * copies them, plus the app id as patch_version, into extMap and sends it as one encrypted,
 * UDP-only event with id 6657, reporter version 3 and the default common fields.
 */
package com.zalnotix.base.http.report;

import com.zalnotix.base.http.request.stream.RequestConfig;
import com.zalnotix.base.reporter.UDPEvent;

import java.util.HashMap;

public class HttpApiFailReporter {

  public static String encodedContent = "Ll%2BU0Gn86xUshZPYUKvMDEx0I2k2KF0Z2CQnAHUmZ%2FhxXMU84U5rth0flIlTqb1qJv6r95IngmXx40JmcTgnbBclWwxFOwVJfaxPuUbH1GQPdnU6ci1IE4Zo1LXgrXLxqQjq8OidrGu%2FDcPrzlCShDW1jyFyoyG7befVSYuVSv6SO%2FyThXDMsk5mRIinHc8S9bQV8AU%2FHdxjD%2FNE%2B0WprQ5vhHAmIpJIeQTbO%2FEPMyUtlrmUgbzpkWGItzRMbtLAX4%2BfbEWxr6tzSK%2FV04QmDhJosV3FqEu%2Bn48ZXLrHwTOoJ0e2YnrkKW9MYTJSXxXSs%2FsFEmK6XAWyrJI%2FySQfQ0MDytuevG3%2BU%2BlFRp2xVM%2BK4W%2FgNDQ9vmXWuNThuDhlsNM%2F8mQj7dxhNVx%2BZCo4ZqDOsPiAb5S3VzmXEg2IPy2xT4NNkIreELsSFRyxIgkKKRSm6z5dD2o%2FHqkDwSv038p%2BYmTlcVLsAM6h7DueIbRRWmqHK3LpMMTW59fdc4zBg9GxzhTh1NgLBhaWiIWnx%2BY0dLQNuLaoi4vXihHMQIpAs7lgHV%2FNyEjz%2FwMvIcaL5VJbS2watVEfOkLWIcbx46zHiWW0nhC3NAfm2bcfM%2Fg%3D";

  public int apiCode;

  public String apiErrMsg;

  public String apiContent;

  public String api;

  public int klCode;

  public String klContent;

  public String klErrMsg;

  /**
   * Eight entries go into a map sized 6, so it grows on first fill; it is reused across report
   * calls, and each call overwrites the same keys.
   */
  private HashMap<String, Object> extMap = new HashMap<>(6);

  public void report() {
    // extMap must be filled before the event is built, because addExtObj receives that map.
    fillParams();
    new UDPEvent((short) 6657)
        .addActionName("V3接口解密失败")
        .addExtObj(extMap)
        .setReporterVersion(3)
        .setLogTag("V3_API_FAIL")
        .setEncryptContent(true)
        .setAddDefaultCommon(true)
        .setOnlyUdpReport(true)
        .setBaseReporter(true)
        .report();
  }

  private void fillParams() {
    extMap.put("api_code", apiCode);
    extMap.put("api_errmsg", apiErrMsg);
    extMap.put("api_content", apiContent);
    extMap.put("api", api);
    extMap.put("kl_code", klCode);
    extMap.put("kl_content", klContent);
    extMap.put("kl_errmsg", klErrMsg);
    // The app id is read when report runs, not when the fields are set.
    extMap.put("patch_version", RequestConfig.getAppId());
  }

  @Override
  public String toString() {
    return "HttpApiFailReporter{" +
        "apiCode=" + apiCode +
        ", apiErrMsg='" + apiErrMsg + '\'' +
        ", apiContent='" + apiContent + '\'' +
        ", klCode=" + klCode +
        ", klContent='" + klContent + '\'' +
        ", klErrMsg='" + klErrMsg + '\'' +
        '}';
  }

}
