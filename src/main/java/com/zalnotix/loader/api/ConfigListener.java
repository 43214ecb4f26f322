package com.zalnotix.loader.api;

/**
 * Timeouts and report intervals are in milliseconds and the speed threshold is in KB/s.
 * LoaderClient hands this object out through getConfig.
 */
public interface ConfigListener {//配置参数

    /**
     * 每个包的大小
     */
    int getPacketLength();

    /**
     * 文件分片的大小
     */
    int getPageLength();

    /**
     * 发包的超时时间，单位 毫秒
     */
    long getSocketTimeout();

    /**
     * 最大超时次数
     */
    int getSocketMaxTimeoutCount();


    /**
     * 判定KB/s的标准
     */
    int getMinDownloadKBSecond();

    /**
     * 最大超低龟速次数
     */
    int getMaxLowRateCount();

    /**
     * 加速上报频率，每 n 毫秒上报一次
     */
    long getAccelerateReportInterval();

    /**
     * 正常上报频率，每 n 毫秒上报一次
     */
    long getNormalReportInterval();
}
