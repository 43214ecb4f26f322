/*
 * Report payload for channel data sent during live TV. It extends BaseUdpReport with the current
 * channel's name, number, category and source, the previous channel's name, number, category and
 * play duration, and a play-error flag. typeId, typeName and channelId change only through their
 * setters, because neither constructor sets them. toString labels each field in Chinese, and
 * actionId identifies this report type as 2.
 */
package com.gartera.bean.report;

/**
 * Description: 频道数据信息, TV直播中上报
 */
public class UdpTvChannel extends BaseUdpReport {
    private int typeId; // 分类 id
    /**
     * Category name that pairs with typeId; no constructor fills it.
     */
    private String typeName;
    private int channelId; // 频道 ID
    private String channelName; // 频道名称
    private int channelNumber; // 频道号码
    private String sort; // 分类
    private int source; // 来源
    private String lastChannelName; // 上个频道名称
    private int lastChannelNumber; // 上个频道号码
    private String lastChannelSort; // 上个频道分类
    private int lastChannelDuration; // 上个频道播放时长
    private boolean playError; //  是否是播放出错

    /**
     * Leaves every field at its default (0, null or false) so callers can fill the fields one at a
     * time through the setters.
     */
    public UdpTvChannel() {
    }

    /**
     * typeId, typeName and channelId are not parameters here, so they stay 0, null and 0 unless
     * set afterwards.
     */
    public UdpTvChannel(String channelName, int channelNumber, String sort, int source, String lastChannelName
            , int lastChannelNumber, String lastChannelSort, int lastChannelDuration, boolean playError) {
        this.channelName = channelName;
        this.channelNumber = channelNumber;
        this.sort = sort;
        this.source = source;
        this.lastChannelName = lastChannelName;
        this.lastChannelNumber = lastChannelNumber;
        this.lastChannelSort = lastChannelSort;
        this.lastChannelDuration = lastChannelDuration;
        this.playError = playError;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setLastChannelName(String lastChannelName) {
        this.lastChannelName = lastChannelName;
    }

    public void setLastChannelNumber(int lastChannelNumber) {
        this.lastChannelNumber = lastChannelNumber;
    }

    public void setLastChannelSort(String lastChannelSort) {
        this.lastChannelSort = lastChannelSort;
    }

    public void setLastChannelDuration(int lastChannelDuration) {
        this.lastChannelDuration = lastChannelDuration;
    }

    public void setPlayError(boolean playError) {
        this.playError = playError;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public int getLastChannelDuration() {
        return lastChannelDuration;
    }

    public String getLastChannelName() {
        return lastChannelName;
    }

    public int getLastChannelNumber() {
        return lastChannelNumber;
    }

    public String getLastChannelSort() {
        return lastChannelSort;
    }

    public String getSort() {
        return sort;
    }

    public int getSource() {
        return source;
    }

    public boolean isPlayError() {
        return playError;
    }

    /**
     * Prints the nine fields the long constructor sets, after a fixed tag. typeId, typeName and
     * channelId are left out, so two reports that differ only in those fields print the same text.
     */
    @Override
    public String toString() {
        return "Ox02{" +
                "频道名称='" + channelName + '\'' +
                ", 频道号=" + channelNumber +
                ", 分类='" + sort + '\'' +
                ", 来源=" + source +
                ", 上个频道名称='" + lastChannelName + '\'' +
                ", 上个频道号码=" + lastChannelNumber +
                ", 上个频道分类='" + lastChannelSort + '\'' +
                ", 上个频道播放时长=" + lastChannelDuration +
                ", 是否是播放出错=" + playError +
                '}';
    }

    /**
     * Fixed report type code, the same for every instance of this class. The other report classes
     * in this package return 4, 3 and 1.
     */
    @Override
    public int actionId() {
        return 2;
    }
}
