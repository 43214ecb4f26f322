/*
 * Carries one int seek target, set at construction and replaceable through setSeekTo; no range is
 * checked.
 */
package com.gartera.bean.event;

/**
 * @ClassName: SeekEvent
 */
public class SeekEvent {

    private int seekTo;

    public SeekEvent(int seekTo) {
        this.seekTo = seekTo;
    }

    public int getSeekTo() {
        return seekTo;
    }

    public void setSeekTo(int seekTo) {
        this.seekTo = seekTo;
    }
}
