/*
 * Contract for push consumers: a map from event id to class, plus a handler that runs on the main
 * thread.
 */
package com.zalnotix.base.push.bean;

import android.support.annotation.MainThread;
import android.support.v4.util.SimpleArrayMap;

public interface PushMsgHandler {

    SimpleArrayMap<Integer, Class> getEventMap();


    @MainThread
    void handleMsg(int eventId, Object eventData);
}
