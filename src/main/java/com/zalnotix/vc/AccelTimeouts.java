/*
 * Holds acceleration timing settings in milliseconds. Each field starts with a default, and
 * applyConfig overwrites it from a Config whose values are in seconds. Four timeouts and limits
 * keep their default unless the config value is positive. The begin delay and the two acceleration
 * durations are always replaced and clamped to at least zero.
 */
package com.zalnotix.vc;

import android.support.annotation.NonNull;

import com.zalnotix.vc.bean.Config;

public class AccelTimeouts {
    private long beginDelay;

    private long cdnAccelDuration;
    private long udpAccelDuration;
    private long udpAccelTimeout = 10 * 1000;

    private long maxDownloadAmount = 60 * 1000;

    private long cdnToUdpTimeout = 25 * 1000;
    private long udpToCdnTimeout = 10 * 1000;

    private boolean cdnDisabled = false;

    /**
     * Each config value is multiplied by 1000, so cdnToUdp = 30 becomes 30000. A zero or negative
     * maxPool, cdnToUdp, udpToCdn or udpAccelTimeout leaves the previous value in place.
     */
    public void applyConfig(@NonNull Config config) {
        if (config.maxPool > 0) {
            maxDownloadAmount = config.maxPool * 1000;
        }

        if (config.cdnToUdp > 0) {
            cdnToUdpTimeout = config.cdnToUdp * 1000;
        }

        if (config.udpToCdn > 0) {
            udpToCdnTimeout = config.udpToCdn * 1000;
        }

        if (config.udpAccelTimeout > 0) {
            udpAccelTimeout = config.udpAccelTimeout * 1000;
        }

        beginDelay = Math.max(0, config.waitBeginTime * 1000);
        cdnAccelDuration = Math.max(0, config.cdnAccelTime * 1000);
        udpAccelDuration = Math.max(0, config.udpAccelTime * 1000);

        // Only the exact value 1 disables CDN. Any other value re-enables it, even if an earlier
        // call had disabled it.
        cdnDisabled = config.udpOnly == 1;
    }

    public long getBeginDelay() {
        return beginDelay;
    }

    public long getCdnAccelDuration() {
        return cdnAccelDuration;
    }

    /**
     * The total is zero whenever the UDP duration is zero, whatever the CDN duration. For example,
     * UDP 20000 plus CDN 5000 gives 25000, but UDP 0 plus CDN 5000 gives 0.
     */
    public long getTotalAccelDuration() {
        return udpAccelDuration == 0 ? 0 : udpAccelDuration + cdnAccelDuration;
    }

    public long getUdpAccelTimeout() {
        return udpAccelTimeout;
    }

    public long getCdnToUdpTimeout() {
        return cdnToUdpTimeout;
    }

    public long getUdpToCdnTimeout() {
        return udpToCdnTimeout;
    }

    public long getMaxDownloadAmount() {
        return maxDownloadAmount;
    }

    public boolean isCdnDisabled() {
        return cdnDisabled;
    }

    @Override
    public String toString() {
        return "Vc配置: \n" +
                "延迟起播=" + beginDelay + "\n" +
                "CDN加速=" + cdnAccelDuration + "\n" +
                "UDP加速=" + udpAccelDuration + "\n" +
                "UDP加速超时=" + udpAccelTimeout + "\n"+
                "最大下载量=" + maxDownloadAmount + "\n" +
                "CdnToUdp=" + cdnToUdpTimeout + "\n" +
                "UdpToCdn=" + udpToCdnTimeout + "\n"+
                "关闭CDN=" + isCdnDisabled() + "\n";
    }
}
