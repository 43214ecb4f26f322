/*
 * Live TV playback states, as returned by LiveTvPlayStatusHandler.getStatus.
 */
package com.gartera.status;

public enum LiveTvPlayStatus {
    INIT, LOADING, PLAY, STOP, NETWORK_ERROR
}
