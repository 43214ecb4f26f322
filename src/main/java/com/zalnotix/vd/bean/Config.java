package com.zalnotix.vd.bean;

/**
 * Tunable values sent with the resource response. Every field is an int, so udpOnly is 0 or
 * non-zero rather than a boolean.
 */
public class Config {
    //重试多少次
    public int maxRetryCount;
    //超时时间
    public int timeOut;
    //最低速率
    public int minSpeedKB;
    //最大低速次数
    public int maxLowSpeedCount;
    //并发池大小
    public int maxPool;

    //cdn 加速到 udp 加速
    public int cdnToUdp;

    //udp 加速到 cdn 加速
    public int udpToCdn;
    //udp 预加速，cdn 加速时间，单位 s
    public int cdnAccelTime;
    //udp 预加速，cdn 加速时长，单位 s
    public int udpAccelTime;

    //预加速出现超时或连接失败的次数
    public int udpAccelTimeout;

    //上报间隔
    public int reportInterval;
    //加速过程上报时间间隔
    public int accelReportInterval;

    //udp第一次起播超时时间
    public int waitBeginTime;

    //是否仅仅为 UDP 加速，不再进行 udp 到 cdn 和 cdn 到 udp 的切换
    public int udpOnly;

    /**
     * Every limit starts at -1 so an unset value differs from a real zero. udpOnly alone starts at
     * 0.
     */
    public Config() {
        maxRetryCount = -1;
        timeOut = -1;
        minSpeedKB = -1;
        maxLowSpeedCount = -1;
        maxPool = -1;
        cdnToUdp = -1;
        udpToCdn = -1;
        cdnAccelTime = -1;
        udpAccelTime = -1;
        udpAccelTimeout = -1;
        reportInterval = -1;
        accelReportInterval = -1;
        waitBeginTime = -1;
        udpOnly = 0;
    }

    @Override
    public String toString() {
        return "Config{" +
                "maxRetryCount=" + maxRetryCount +
                ", timeOut=" + timeOut +
                ", minSpeedKB=" + minSpeedKB +
                ", maxLowSpeedCount=" + maxLowSpeedCount +
                ", maxPool=" + maxPool +
                ", cdnToUdp=" + cdnToUdp +
                ", udpToCdn=" + udpToCdn +
                ", cdnAccelTime=" + cdnAccelTime +
                ", udpAccelTime=" + udpAccelTime +
                ", udpAccelTimeout=" + udpAccelTimeout +
                ", reportInterval=" + reportInterval +
                ", accelReportInterval=" + accelReportInterval +
                ", waitBeginTime=" + waitBeginTime +
                ", udpOnly=" + udpOnly +
                '}';
    }
}
