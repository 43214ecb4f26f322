/*
 * Callback contract through which a player reports channel switches, play state, position,
 * buffering, full-screen changes, stop and error codes.
 */
package com.gartera.player;

public interface PlayerEventListener {
    void onChannelChanged(int channelId, int type);

    void onPlayStateChanged(boolean playState, int state);

    void onPositionChanged(int position, int duration);

    void onBufferingChanged(boolean isStart, int duration);

    void onFullScreenChanged(boolean isFullScreen, boolean isUserAction);

    void onPlayStopped();

    void onError(int code);
}
