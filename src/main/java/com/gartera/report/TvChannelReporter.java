/*
 * Optional channel reporter: report passes on only UdpTvChannel instances, to reportChannel. init,
 * start, stop and reportChannel have empty bodies.
 */
package com.gartera.report;

import android.content.Context;
import android.support.annotation.RequiresPermission;

import com.gartera.bean.report.BaseUdpReport;
import com.gartera.bean.report.UdpTvChannel;

public class TvChannelReporter {

    public void init(Context context) {

    }

    /**
     * Declares the internet, wake-lock and network-state permissions a caller must hold.
     */
    @RequiresPermission(allOf = {"android.permission.INTERNET", "android.permission.WAKE_LOCK", "android.permission.ACCESS_NETWORK_STATE"})
    public void report(BaseUdpReport udpReport) {
        if (udpReport instanceof UdpTvChannel) {
            reportChannel((UdpTvChannel) udpReport);
        }
    }

    public void start() {

    }

    public void stop() {

    }

    private void reportChannel(UdpTvChannel udpTvChannel) {
    }
}
