/*
 * Wraps a TvUrlResponse, and on every construction it logs the caller's where tag as an error
 * entry. The tag itself is not stored.
 */
package com.gartera.bean.event;

import com.gartera.bean.response.TvUrlResponse;
import com.gartera.util2.GarteraLogger;

public class DebugUrlEvent {
    public TvUrlResponse tvUrlResponse;
    public DebugUrlEvent(TvUrlResponse tvUrlResponse,String where){
        GarteraLogger.error("DebugUrlEvent","DebugUrlEvent where :" + where);
        this.tvUrlResponse = tvUrlResponse;
    }
}
