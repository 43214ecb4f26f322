package com.zalnotix.vc.bean;

/**
 * Every field except udpOnly defaults to -1, marking a value not set here.
 */
public class Config {
    public int maxRetryCount = -1;          // 请求 retry 次数

    public int timeOut = -1;                // 请求超时时间
    public int minSpeedKB = -1;             // 平均网速阈值（低于该速度算作一次低速）
    public int maxLowSpeedCount = -1;       // 连续几次低速

    public int maxPool = -1;                // 总缓存时长 单位：秒
    public int cdnToUdp = -1;               // cdn 起播阈值（进入CDN加速阶段时判断），缓存小于此值则起 UDP 加速
    public int udpToCdn = -1;               // udp 起播阈值（UDP加速阶段），缓存小于此值则起 CDN 加速

    public int cdnAccelTime = -1;           // cdn 最长起播时间 单位秒
    public int udpAccelTime = -1;           // udp 最长起播时间 单位秒
    public int udpAccelTimeout = -1;        // udp 加速一个切片的最大超时时长

    public int reportInterval = -1;         // 回传数据间隔 单位秒
    public int accelReportInterval = -1;    // 加速回传数据间隔 单位秒
    public int waitBeginTime = -1;          // c 端等待 s 端从哪开始下载的时间

    public int udpOnly = 0;                 // 0:P2P和VC,都使用,  1:只使用p2p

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
