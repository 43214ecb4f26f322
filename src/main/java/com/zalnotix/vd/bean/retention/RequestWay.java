/*
 * Int constants for the request mode: 0 idle, 1 UDP pull mode, 2 CDN push mode.
 */
package com.zalnotix.vd.bean.retention;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface RequestWay {
    /**
     * 闲置状态
     */
    int IDLE = 0;
    /**
     * 索流模式
     */
    int UDP = 1;
    /**
     * 推流模式
     */
    int CDN = 2;
}
