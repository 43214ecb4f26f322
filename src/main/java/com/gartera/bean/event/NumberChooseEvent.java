/*
 * Carries one channel id in a public field set by the constructor.
 */
package com.gartera.bean.event;

/**
 * @ClassName: NumberChooseEvent
 */
public class NumberChooseEvent {

    public  int channelId;

    public NumberChooseEvent(int channelId){
        this.channelId = channelId;
    }
}
