/*
 * Immutable event holding one boolean direction flag, which only the constructor sets.
 */
package com.gartera.bean.event.epg;

public class EpgLineViewKeyEvent {

    private boolean isUp;

    public EpgLineViewKeyEvent(boolean isUp) {
        this.isUp = isUp;
    }

    public boolean isUp() {
        return isUp;
    }

}
