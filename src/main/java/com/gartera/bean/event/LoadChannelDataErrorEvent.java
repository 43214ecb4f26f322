/*
 * Carries a count and a dialog flag; the only constructor always replaces the count's default of
 * 0.
 */
package com.gartera.bean.event;

/**
 * 频道列表出错
 */
public class LoadChannelDataErrorEvent {

    public int count = 0;
    public boolean isShowDialog;

    public LoadChannelDataErrorEvent(int count, boolean isShowDialog) {
        this.count = count;
        this.isShowDialog = isShowDialog;
    }
}
