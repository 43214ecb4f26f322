/*
 * Source-retained int constants 0 to 3 marking which part a report comes from: player, VC, M3U8 or
 * TS.
 */
package com.zalnotix.vd.bean.retention;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ReportId {
    /**
     * 播放器
     */
    int PLAYER = 0;
    /**
     * VC
     */
    int VC = 1;
    /**
     * M3U8
     */
    int M3U8 = 2;
    /**
     * TS
     */
    int TS = 3;
}
