/*
 * String constants for UDP stages, from idle through tunnel and subscribe to data, each equal to
 * its name.
 */
package com.zalnotix.vd.bean.retention;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface UdpState {
    String IDLE = "IDLE";
    String TUNNEL = "TUNNEL";
    String SUBSCRIBE = "SUBSCRIBE";
    String DATA = "DATA";
}
