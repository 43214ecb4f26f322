/*
 * Source-only string constants for UDP session phases; each value equals its own constant name.
 */
package com.zalnotix.vc.bean.retention;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * UDP会话状态
 */
@Retention(RetentionPolicy.SOURCE)
public @interface UdpState {
    String IDLE = "IDLE";
    String TUNNEL = "TUNNEL";
    String SUBSCRIBE = "SUBSCRIBE";
    String DATA = "DATA";
}
