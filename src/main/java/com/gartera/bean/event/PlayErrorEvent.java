/*
 * Reports a playback failure for a channel together with a string type tag taken from the TYPE_
 * constants or supplied by the caller.
 */
package com.gartera.bean.event;

import android.util.Log;

import com.gartera.bean.response.bean.TvChannelBean;

/**
 * @ClassName: PlayErrorEvent
 */
public class PlayErrorEvent {

    public static final String TYPE_LIVE = "live";
    public static final String TYPE_BEAN = "bean";
    public static final String TYPE_TIME_SHIFT = "timeShift";
    public static final String TYPE_TIME_CHECK = "timeCheck";
    public static final String TYPE_URL_DATA_NULL = "";

    public TvChannelBean channel;
    public String type;

    public PlayErrorEvent(TvChannelBean channel, String type) {
        // Logging happens in the constructor, so every instance writes an Android error log line
        // under the PlayerManager tag, even one that is never posted.
        Log.e("PlayerManager","error type:" + type);
        this.channel = channel;
        this.type = type;
    }
}
