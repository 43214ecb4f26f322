/*
 * Report payload that carries a channel name and number plus the account read from the Session
 * singleton at construction. All fields are read-only, toString prints the three values, and
 * actionId returns 4.
 */
package com.gartera.bean.report;

import com.gartera.Session;

/**
 * Description: 关闭 APK 数据信息
 */
public class UdpTvClose extends BaseUdpReport {

    private String userId;
    private String channelName; // 频道名称
    private int channelNumber; // 频道号码

    /**
     * The account is read only once, here, so later changes to the Session account do not reach
     * this report.
     */
    public UdpTvClose(String channelName, int channelNumber) {
        this.userId = Session.getInstance().getAccount();
        this.channelName = channelName;
        this.channelNumber = channelNumber;

    }

    public String getUserId() {
        return userId;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    @Override
    public String toString() {
        return "Ox0A{" +
                "channelName='" + channelName + '\'' +
                ", userId='" + userId + '\'' +
                ", channelNumber=" + channelNumber +
                '}';
    }

    @Override
    public int actionId() {
        return 4;
    }
}
