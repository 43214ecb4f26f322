/*
 * Minimal push acknowledgement that holds the push id and the device uuid. @Keep protects the
 * class from removal by code shrinking. Construction fails with a NullPointerException unless
 * PushConfig.pushId is positive.
 */
package com.zalnotix.base.push.bean;

import android.content.Context;
import android.support.annotation.Keep;

import com.lordara.base.app.UuidStore;
import com.zalnotix.base.push.core.config.PushConfig;

@Keep
public class PushReplyData {

    private int id;
    private String uuid;

    public PushReplyData(Context context) {
        Context appContext = context.getApplicationContext();
        this.uuid = UuidStore.getUuid(appContext);
        this.id = PushConfig.pushId;

        if (id <= 0) {
            throw new NullPointerException("Push_ID must greater than 0，if you use push service!");
        }
    }

    @Override
    public String toString() {
        return "PushReplyData{" +
                "id=" + id +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
