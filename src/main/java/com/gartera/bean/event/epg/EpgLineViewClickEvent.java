/*
 * Mutable holder that combines an int id, EPG programme data and an item position in one event
 * object. The constructor fills all three fields, each field has a plain getter and setter, and
 * none of them is validated.
 */
package com.gartera.bean.event.epg;

import com.gartera.bean.response.bean.EpgPrograms;

public class EpgLineViewClickEvent {

    private int id;
    private EpgPrograms programs;
    private int itemPosition;

    public EpgLineViewClickEvent(int id, EpgPrograms programs, int itemPosition) {
        this.id = id;
        this.programs = programs;
        this.itemPosition = itemPosition;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public EpgPrograms getPrograms() {
        return programs;
    }

    public void setPrograms(EpgPrograms programs) {
        this.programs = programs;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }
}
