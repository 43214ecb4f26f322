/*
 * Keeps one process-wide record of the video to resume: its id, its play time and its episode,
 * plus a flag telling whether the record has been filled. Every caller of getInstance shares the
 * same object, so a value set in one place is seen everywhere.
 */
package com.gartera.bean;

public class ViewPlayBean {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static ViewPlayBean viewPlayBean;
    /**
     * All fields start at their defaults (false and 0) until set, so isInit is the way to tell a
     * real record from an empty one.
     */
    private boolean isInit;
    private int videoId;
    private int playTime;
    private int episode;

    private ViewPlayBean() {
    }

    public static ViewPlayBean getInstance() {
        if (viewPlayBean == null) {
            viewPlayBean = new ViewPlayBean();
        }
        return viewPlayBean;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public int getEpisode() {
        return episode;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    @Override
    public String toString() {
        return "ViewPlayBean{" +
                "isInit=" + isInit +
                ", videoId=" + videoId +
                ", playTime=" + playTime +
                ", episode=" + episode +
                '}';
    }


}
