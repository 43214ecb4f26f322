/*
 * Holds the UDP loader's tunable settings in mutable fields that start at built-in defaults and
 * are read through the ConfigListener getters. Each setter validates its input before storing it.
 * Lengths, the timeout and the report intervals must be positive. The timeout count, the speed
 * threshold and the low-speed count may also be zero. Any rejected value is dropped silently and
 * the old value stays. toString lays out every current value on its own labelled line for logging.
 */
package com.zalnotix.loader.api;

public class DefaultConfig implements ConfigListener {

    private static final int DEFAULT_PACKET_LENGTH = 512;//一个包的大小
    private static final int DEFAULT_PAGE_LENGTH = 1400;//一个文件分片的大小
    /**
     * Declared as an int, but stored in a long field and returned as a long by getSocketTimeout.
     */
    private static final int DEFAULT_SOCKET_TIMEOUT = 500;//Socket发包超时时间，单位：毫秒
    private static final int DEFAULT_MAX_TIMEOUT_COUNT = 5;//累计超时次数
    private static final int DEFAULT_MIN_DOWNLOAD_SPEED = 10;//KB/S的标准
    private static final int DEFAULT_MAX_LOW_SPEED_COUNT = 10;//最大超低龟速次数
    private static final int DEFAULT_ACCEL_REPORT_INTERVAL = 200; //加速上报信息的频率，单位：毫秒
    private static final int DEFAULT_REPORT_INTERVAL = 1000; //常规上报信息的频率，单位：毫秒

    /**
     * The fields are copied from the constants once, and after that they change only through the
     * setters below.
     */
    private int packetLength = DEFAULT_PACKET_LENGTH;
    private int pageLength = DEFAULT_PAGE_LENGTH;
    private long timeout = DEFAULT_SOCKET_TIMEOUT;
    private int maxTimeoutCount = DEFAULT_MAX_TIMEOUT_COUNT;
    private int minKBSecond = DEFAULT_MIN_DOWNLOAD_SPEED;
    private int maxLowSpeedCount = DEFAULT_MAX_LOW_SPEED_COUNT;
    private long accelerateReportInterval = DEFAULT_ACCEL_REPORT_INTERVAL;
    private long normalReportInterval = DEFAULT_REPORT_INTERVAL;

    @Override
    public int getPacketLength() {
        return packetLength;
    }

    @Override
    public int getPageLength() {
        return pageLength;
    }

    @Override
    public long getSocketTimeout() {
        return timeout;
    }

    @Override
    public int getSocketMaxTimeoutCount() {
        return maxTimeoutCount;
    }

    @Override
    public int getMinDownloadKBSecond() {
        return minKBSecond;
    }

    @Override
    public int getMaxLowRateCount() {
        return maxLowSpeedCount;
    }

    @Override
    public long getAccelerateReportInterval() {
        return accelerateReportInterval;
    }

    @Override
    public long getNormalReportInterval() {
        return normalReportInterval;
    }

    /**
     * A value of zero or less is ignored without error, so setPacketLength(0) leaves the previous
     * value in place, which is 512 on a fresh instance.
     */
    public void setPacketLength(int packetLength) {
        if (packetLength > 0) {
            this.packetLength = packetLength;
        }
    }

    public void setPageLength(int pageLength) {
        if (pageLength > 0) {
            this.pageLength = pageLength;
        }
    }

    public void setTimeout(long timeout) {
        if (timeout > 0) {
            this.timeout = timeout;
        }
    }

    /**
     * Zero is accepted here, unlike the length and timeout setters. Only negative values are
     * ignored.
     */
    public void setMaxTimeoutCount(int maxTimeoutCount) {
        if (maxTimeoutCount >= 0) {
            this.maxTimeoutCount = maxTimeoutCount;
        }
    }

    /**
     * A threshold of zero is stored. Negative values leave the old threshold.
     */
    public void setMinKBSecond(int minKBSecond) {
        if (minKBSecond >= 0) {
            this.minKBSecond = minKBSecond;
        }
    }

    public void setMaxLowSpeedCount(int maxLowSpeedCount) {
        if (maxLowSpeedCount >= 0) {
            this.maxLowSpeedCount = maxLowSpeedCount;
        }
    }

    /**
     * Both report intervals need a positive value. Zero or negative input keeps the current
     * interval, 200 or 1000 by default.
     */
    public void setAccelerateReportInterval(long accelerateReportInterval) {
        if (accelerateReportInterval > 0) {
            this.accelerateReportInterval = accelerateReportInterval;
        }
    }

    public void setNormalReportInterval(long normalReportInterval) {
        if (normalReportInterval > 0) {
            this.normalReportInterval = normalReportInterval;
        }
    }

    /**
     * Prints the live field values, not the defaults, so the output shows any changes made by the
     * setters.
     */
    @Override
    public String toString() {
        return "UDP下载配置: " +
                "\n包的大小=" + packetLength +
                "\n片的大小=" + pageLength +
                "\nSocket超时=" + timeout +
                "\n最大超时次数=" + maxTimeoutCount +
                "\n龟速标准=" + minKBSecond +
                "\n最大龟速时间=" + maxLowSpeedCount +
                "\n加速上报频率=" + accelerateReportInterval +
                "\n正常上报频率=" + normalReportInterval +
                "\n";
    }
}
