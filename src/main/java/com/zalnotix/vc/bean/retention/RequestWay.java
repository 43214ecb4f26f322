/*
 * Source-only constants marking which channel a request currently uses, or idle when neither is
 * used.
 */
package com.zalnotix.vc.bean.retention;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 请求方式；0：空闲，1：udp，2：cdn
 */
@Retention(RetentionPolicy.SOURCE)
public @interface RequestWay {
    int IDLE = 0;
    int UDP = 1;
    int CDN = 2;
}
