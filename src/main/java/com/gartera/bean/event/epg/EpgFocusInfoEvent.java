/*
 * Mutable holder that keeps EPG programme data, a long time value and a text string together in
 * one event object. The constructor sets all three fields, and each field has its own getter and
 * setter with no null or range checks.
 */
package com.gartera.bean.event.epg;

import com.gartera.bean.response.bean.EpgPrograms;

public class EpgFocusInfoEvent {

    private EpgPrograms programs;
    private long currentTime;
    private String text;

    public EpgFocusInfoEvent(EpgPrograms programs, long currentTime, String text) {
        this.programs = programs;
        this.currentTime = currentTime;
        this.text = text;
    }

    public EpgPrograms getPrograms() {
        return programs;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPrograms(EpgPrograms programs) {
        this.programs = programs;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }
}
