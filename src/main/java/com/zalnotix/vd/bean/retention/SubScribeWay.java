/*
 * Int constants for subscription direction: 0 not subscribed, 1 forward, 2 reverse, all
 * source-retained.
 */
package com.zalnotix.vd.bean.retention;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SubScribeWay {
    /**
     * 未订阅
     */
    int NORMAL = 0;
    /**
     * 正向订阅
     */
    int POSITIVE = 1;
    /**
     * 反向订阅
     */
    int NEGATIVE = 2;
}
