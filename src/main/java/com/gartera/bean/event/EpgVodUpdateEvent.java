/*
 * Reports an update result for one channel and date string in public fields.
 */
package com.gartera.bean.event;

public class EpgVodUpdateEvent {
    public int channelId;
    public String date;
    public boolean result;
    public EpgVodUpdateEvent(int channelId,String date,boolean result){
        this.channelId = channelId;
        this.date = date;
        this.result = result;
    }
}
