/*
 * The only constructor replaces the default true, so networkOk is whatever is passed.
 */
package com.gartera.bean.event;

/**
 * 网络状态变化
 */
public class NetworkChangeEvent {

    public boolean networkOk = true;

    public NetworkChangeEvent(boolean networkOk) {
        this.networkOk = networkOk;
    }
}
