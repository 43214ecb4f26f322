/*
 * Source-only int constants naming four kinds of CDN request, numbered 0 to 3.
 */
package com.zalnotix.vc.bean.retention;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * CDN请求的类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface CdnType {
    int VD = 0;
    int SERVER_FORCE = 1;
    int BUFFER = 2;
    int START_PLAY = 3;
}
