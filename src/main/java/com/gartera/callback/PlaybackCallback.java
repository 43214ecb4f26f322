package com.gartera.callback;

/**
 * Callback contract for playback-related events.
 */
public interface PlaybackCallback extends BaseCallback {

    /** Called when a retry is requested. */
    void onRetry();

    /** Called when the selected index changes. */
    void onIndexChanged(int index);
}
