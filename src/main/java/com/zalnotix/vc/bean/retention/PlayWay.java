/*
 * Source-only int constants for how playback starts: normal, CDN start or UDP start.
 */
package com.zalnotix.vc.bean.retention;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 播放的启动方式
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PlayWay {
    int NORMAL = 0;
    int CDN_START = 1;
    int UDP_START = 2;
}
