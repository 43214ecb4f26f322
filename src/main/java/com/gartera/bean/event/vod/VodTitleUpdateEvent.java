/*
 * Immutable pair of an episode and a position with getters only. The constructor takes episode
 * first, then position.
 */
package com.gartera.bean.event.vod;

public class VodTitleUpdateEvent {

    private int position;
    private int episode;

    public VodTitleUpdateEvent(int episode, int position) {
        this.episode = episode;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public int getEpisode() {
        return episode;
    }
}
