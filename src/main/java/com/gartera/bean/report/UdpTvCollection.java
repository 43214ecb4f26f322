/*
 * Report payload for adding a channel to favourites or removing it, holding a read-only channel
 * name, number and favourites flag. toString prints all three values, and actionId returns 3.
 */
package com.gartera.bean.report;

/**
 * Description: 收藏频道数据上报
 */
public class UdpTvCollection extends BaseUdpReport {
    private String channelName; // 频道名称
    private int channelNumber; // 频道号码
    private boolean favorites; // true:收藏 false:取消收藏

    /**
     * The flag comes first in the argument list, ahead of the name and number, which is not the
     * order the fields are declared in. Callers must keep the boolean in front.
     */
    public UdpTvCollection(boolean isCollection, String channelName, int channelNumber) {
        this.favorites = isCollection;
        this.channelName = channelName;
        this.channelNumber = channelNumber;
    }

    public String getChannelName() {
        return channelName;
    }

    public boolean isFavorites() {
        return favorites;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    @Override
    public String toString() {
        return "Ox04{" +
                "channelName='" + channelName + '\'' +
                ", channelNumber=" + channelNumber +
                ", favorites=" + favorites +
                '}';
    }

    @Override
    public int actionId() {
        return 3;
    }
}
