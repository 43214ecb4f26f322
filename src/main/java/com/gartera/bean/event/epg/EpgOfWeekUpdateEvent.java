/*
 * Marker event with no fields; its type alone carries its meaning.
 */
package com.gartera.bean.event.epg;

public class EpgOfWeekUpdateEvent {

    public EpgOfWeekUpdateEvent() {

    }
}
