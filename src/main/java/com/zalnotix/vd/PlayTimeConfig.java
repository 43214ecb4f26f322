/*
 * Holds the timing limits for acceleration scheduling in milliseconds. The fields start with
 * defaults, apply() overwrites them from a Config given in seconds, and the getters only read the
 * result.
 */
package com.zalnotix.vd;

import android.support.annotation.NonNull;

import com.zalnotix.vd.bean.Config;

/**
 * 控制加速调度时长配置
 */

public class PlayTimeConfig {
    private long waitBeginTime;
    private long cdnAccelTime;
    private long udpAccelTime;
    private long udpAccelTimeout = 10 * 1000;
    private long maxPool = 60 * 1000;
    private long cdnToUdp = 25 * 1000;
    private long udpToCdn = 10 * 1000;
    private boolean udpOnly = false;    // true: 关闭 cdn

    /**
     * Config values are seconds and are multiplied by 1000. The first four limits keep their
     * default unless the value is positive. The three accel times are always overwritten, with
     * negatives clamped to 0, and udpOnly is true only for exactly 1.
     */
    public void apply(@NonNull Config config) {
        if (config.maxPool > 0) {
            maxPool = config.maxPool * 1000;
        }
        if (config.cdnToUdp > 0) {
            cdnToUdp = config.cdnToUdp * 1000;
        }
        if (config.udpToCdn > 0) {
            udpToCdn = config.udpToCdn * 1000;
        }
        if (config.udpAccelTimeout > 0) {
            udpAccelTimeout = config.udpAccelTimeout * 1000;
        }
        waitBeginTime = Math.max(0, config.waitBeginTime * 1000);
        cdnAccelTime = Math.max(0, config.cdnAccelTime * 1000);
        udpAccelTime = Math.max(0, config.udpAccelTime * 1000);
        udpOnly = config.udpOnly == 1;
    }

    public long getWaitBeginTime() {
        return waitBeginTime;
    }

    public long getCdnAccelTime() {
        return cdnAccelTime;
    }

    /**
     * The total is 0 whenever UDP acceleration is off. For example, udp 5000 and cdn 3000 give
     * 8000, but udp 0 and cdn 3000 give 0.
     */
    public long getTotalAccelTime() {
        return udpAccelTime == 0 ? 0 : udpAccelTime + cdnAccelTime;
    }

    public long getUdpAccelTimeout() {
        return udpAccelTimeout;
    }

    public long getCdnToUdp() {
        return cdnToUdp;
    }

    public long getUdpToCdn() {
        return udpToCdn;
    }

    public long getMaxPool() {
        return maxPool;
    }

    public boolean isUdpOnly() {
        return udpOnly;
    }

    @Override
    public String toString() {
        return "Vc配置: " + "\n"
                + "延迟起播=" + waitBeginTime + "\n"
                + "CDN加速=" + cdnAccelTime + "\n"
                + "UDP加速=" + udpAccelTime + "\n"
                + "UDP加速超时=" + udpAccelTimeout + "\n"
                + "最大下载量=" + maxPool + "\n"
                + "CdnToUdp=" + cdnToUdp + "\n"
                + "UdpToCdn=" + udpToCdn + "\n"
                + "关闭CDN=" + isUdpOnly() + "\n"
                ;
    }
}
