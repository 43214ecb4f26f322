/*
 * Describes a channel play request: an action code from the ACTION_ constants, a time shift value,
 * the target channel and a where tag naming the sender. The constructor sets only where. action,
 * timeShift and channel start as 0, 0 and null, so senders must fill them through the setters
 * before posting, since an action of 0 matches no constant.
 */
package com.gartera.bean.event;

import com.gartera.bean.response.bean.TvChannelBean;

public class PlayChannelEvent {

    public static final int ACTION_START = 1;
    public static final int ACTION_PREV_CHANNEL = 2;
    public static final int ACTION_NEXT_CHANNEL = 3;
    public static final int ACTION_NUMBER = 4;
    public static final int ACTION_MENU = 5;
    public static final int ACTION_TIME_SHIFT = 6;
    public static final int ACTION_PLAY_EPG = 7;
    public static final int ACTION_BACK_TIMESHIFT = 8;
    public static final int ACTION_VOICE = 9;
    public static final int ACTION_EPG_TIME_SHIFT = 10;

    /**
     * setAction stores any int, so values outside 1 to 10 pass through unchecked.
     */
    private int action;
    private long timeShift;
    private TvChannelBean channel;
    private String where;

    public PlayChannelEvent(String where) {
        this.where = where;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public TvChannelBean getChannel() {
        return channel;
    }

    public void setChannel(TvChannelBean channel) {
        this.channel = channel;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public long getTimeShift() {
        return timeShift;
    }

    public void setTimeShift(long timeShift) {
        this.timeShift = timeShift;
    }

    /**
     * Prints channel, action and timeShift but leaves out where.
     */
    @Override
    public String toString() {
        return "PlayChannelEvent{" +
                "channel=" + channel +
                ", action=" + action +
                ", timeShift=" + timeShift +
                '}';
    }
}
