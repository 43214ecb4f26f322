/*
 * Int constants 0 to 2 for how playback runs: normal, P2P push as CDN_START, P2P pull as
 * UDP_START.
 */
package com.zalnotix.vd.bean.retention;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PlayWay {
    /**
     * 正常播放
     */
    int NORMAL = 0;
    /**
     * P2P 推流
     */
    int CDN_START = 1;
    /**
     * P2P 索流
     */
    int UDP_START = 2;
}
