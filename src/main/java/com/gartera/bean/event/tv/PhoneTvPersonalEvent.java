/*
 * Stateless marker event; only its class tells receivers what happened.
 */
package com.gartera.bean.event.tv;

public class PhoneTvPersonalEvent {
    public PhoneTvPersonalEvent() {

    }
}
