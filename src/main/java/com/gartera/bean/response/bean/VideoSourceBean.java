/*
 * A plain holder for one playable video: its name, numeric id, poster, type and pay codes, two
 * long time values, a lock flag and an attached ad. The type and pay values are kept as strings
 * and are meant to match the public constants; the setters do not check them. isMovie is the only
 * derived value, and toString reports every field except the ad.
 */
package com.gartera.bean.response.bean;

import com.gartera.bean.response.ad.AdBean;

/**
 * Represents a single playable video source.
 */
public class VideoSourceBean {

    /**
     * Video type codes compared by string equality, so "1" marks a movie and "2" a TV drama; any
     * other value counts as neither.
     */
    public static final String VIDEO_MOVIE = "1";
    public static final String VIDEO_TV_DRAMA = "2";

    /**
     * Pay type codes, also strings: "0" is free and "1" is charged.
     */
    public static final String PAY_TYPE_FREE = "0";
    public static final String PAY_TYPE_CHARGE = "1";

    private String videoName;
    private int videoId;
    private String poster;
    private String videoType;
    private String payType;
    private long viewTime;
    private long filmTime;

    /**
     * The getter is isLock and the setter is setLock, so a bean mapper sees the property as lock
     * rather than isLock.
     */
    private boolean isLock;

    private AdBean mAdBean;

    /** Returns the video display name. */
    public String getVideoName() {
        return videoName;
    }

    public AdBean getAdBean() {
        return mAdBean;
    }

    public void setAdBean(AdBean mAdBean) {
        this.mAdBean = mAdBean;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    /** Returns {@link #VIDEO_MOVIE} or {@link #VIDEO_TV_DRAMA}. */
    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    /** Returns {@link #PAY_TYPE_FREE} or {@link #PAY_TYPE_CHARGE}. */
    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public long getViewTime() {
        return viewTime;
    }

    public void setViewTime(long viewTime) {
        this.viewTime = viewTime;
    }

    public long getFilmTime() {
        return filmTime;
    }

    public void setFilmTime(long filmTime) {
        this.filmTime = filmTime;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    /**
     * Calls equals on the constant, so a null videoType returns false instead of throwing; "2" or
     * an unknown code also returns false.
     */
    public boolean isMovie() {
        return VIDEO_MOVIE.equals(videoType);
    }

    @Override
    public String toString() {
        // The leading newline puts each bean on its own line when a list of them is printed.
        return "\nVideoSourceBean{" +
                "videoName='" + videoName + '\'' +
                ", videoId=" + videoId +
                ", poster='" + poster + '\'' +
                ", videoType='" + videoType + '\'' +
                ", payType='" + payType + '\'' +
                ", viewTime=" + viewTime +
                ", filmTime=" + filmTime +
                ", isLock=" + isLock +
                '}';
    }
}
