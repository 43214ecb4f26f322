/*
 * Pairs a feedback code with the resource id of its label, and defines the codes a playback
 * feedback menu can send.
 */
package com.gartera.bean.bean;

public class FeedbackBean {

    /**
     * The codes run from 101 to 107 in order; each one identifies a kind of playback problem in
     * the feedback a user picks.
     */
    public static final int FEEDBACK_CHANGE_CHANNEL_SLOW = 101;
    public static final int FEEDBACK_VIDEO_VOICE_ERROR = 102;
    public static final int FEEDBACK_VIDEO_SLOW = 103;
    public static final int FEEDBACK_VIDEO_STATIC = 104;
    public static final int FEEDBACK_VIDEO_CAN_NOT_PLAY = 105;
    public static final int FEEDBACK_SCREEN_BLACK = 106;
    public static final int FEEDBACK_VIDEO_EXCEPTION = 107;

    private int feedbackId;
    /**
     * An Android resource id for the label, resolved by whoever shows it, not a string.
     */
    private int feedbackNameRes;


    public FeedbackBean(int feedbackId, int feedbackNameRes) {
        this.feedbackId = feedbackId;
        this.feedbackNameRes = feedbackNameRes;
    }

    public int getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(int feedbackId) {
        this.feedbackId = feedbackId;
    }

    public int getFeedbackNameRes() {
        return feedbackNameRes;
    }

    public void setFeedbackNameRes(int feedbackNameRes) {
        this.feedbackNameRes = feedbackNameRes;
    }
}
