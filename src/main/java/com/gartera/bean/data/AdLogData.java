/*
 * Holds one ad log record: the ad, its material, its placement and category, how long it stayed,
 * the client time, and integer codes for ad type, category type and action. The public constants
 * list the codes each code field is meant to take, but the setters store any int unchecked. The
 * defaults differ: adType starts at 1, the image code, while catType and action start at 0. So
 * catType matches CAT_DEFAULT, but an action never set matches neither ACTION_SHOW nor
 * ACTION_CLICK.
 */
package com.gartera.bean.data;

/**
 * @ClassName: AdLogData
 */
public class AdLogData {
    /**
     * 广告类型：图片
     */
    public static final int AD_TYPE_IMAGE = 1;

    /**
     * 广告类型：视频
     */
    public static final int AD_TYPE_VIDEO = 2;

    /**
     * 分类类型：默认
     */
    public static final int CAT_DEFAULT = 0;

    /**
     * 分类类型：点播
     */
    public static final int CAT_TYPE_VOD = 1;

    /**
     * 分类类型：直播
     */
    public static final int CAT_TYPE_LIVE = 2;

    /**
     * 广告行为：展示
     */
    public static final int ACTION_SHOW = 1;

    /**
     * 广告行为：点击
     */
    public static final int ACTION_CLICK = 2;

    /**
     * 广告ID
     */
    private int adId;

    /**
     * 素材ID
     */
    private int fodderId;

    /**
     * 广告停留时长
     */
    private int timeLength;

    /**
     * 分类ID
     */
    private int catId;

    /**
     * 广告位ID
     */
    private int adPlace;

    /**
     * 行为发生时的客户端时间
     */
    private long clientTime;

    /**
     * 广告类型：1-图片，2-视频
     */
    private int adType = 1;

    /**
     * 分类类型：默认 0，点播 1，直播 2
     */
    private int catType;

    /**
     * 广告行为：1-展示，2-点击
     */
    private int action;

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public int getFodderId() {
        return fodderId;
    }

    public void setFodderId(int fodderId) {
        this.fodderId = fodderId;
    }

    /**
     * Returns the stored stay length as given; no unit or range is enforced here.
     */
    public int getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public int getAdPlace() {
        return adPlace;
    }

    public void setAdPlace(int adPlace) {
        this.adPlace = adPlace;
    }

    public long getClientTime() {
        return clientTime;
    }

    public void setClientTime(long clientTime) {
        this.clientTime = clientTime;
    }

    public int getAdType() {
        return adType;
    }

    /**
     * Overwrites the default of 1 with any int, including values outside AD_TYPE_IMAGE and
     * AD_TYPE_VIDEO.
     */
    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getCatType() {
        return catType;
    }

    public void setCatType(int catType) {
        this.catType = catType;
    }

    public int getAction() {
        return action;
    }

    /**
     * If this is never called, action stays 0, which is neither show nor click.
     */
    public void setAction(int action) {
        this.action = action;
    }

    /**
     * Lists all nine fields in declaration order with codes as raw numbers, for example adType=2
     * rather than a video label.
     */
    @Override
    public String toString() {
        return "AdLogData{" +
                "adId=" + adId +
                ", fodderId=" + fodderId +
                ", timeLength=" + timeLength +
                ", catId=" + catId +
                ", adPlace=" + adPlace +
                ", clientTime=" + clientTime +
                ", adType=" + adType +
                ", catType=" + catType +
                ", action=" + action +
                '}';
    }
}
