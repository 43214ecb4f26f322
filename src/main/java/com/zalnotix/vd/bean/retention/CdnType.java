/*
 * Source-retained int constants, 0 to 3, for what starts a CDN download; uses of the annotation
 * leave nothing at runtime.
 */
package com.zalnotix.vd.bean.retention;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CdnType {
    /**
     * VDCDN自驱动
     */
    int VD = 0;
    /**
     * 服务器强制
     */
    int SERVER_FORCE = 1;
    /**
     * 缓冲期间
     */
    int BUFFER = 2;
    /**
     * 开始播放
     */
    int START_PLAY = 3;
}
