package com.zalnotix.vc.bean.retention;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 订阅方式
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SubScribeWay {
    /**
     * 正常订阅
     */
    int NORMAL = 0;
    /**
     * 正向订阅
     */
    int POSITIVE = 1;
    /**
     * 负向订阅
     */
    int NEGATIVE = 2;
}
