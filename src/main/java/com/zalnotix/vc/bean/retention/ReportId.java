/*
 * Source-only int constants for the report type, covering player, VC, M3U8 and TS, numbered 0 to
 * 3.
 */
package com.zalnotix.vc.bean.retention;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * reportId代表数据上报的类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ReportId {
    int PLAYER = 0;
    int VC = 1;
    int M3U8 = 2;
    int TS = 3;
}
