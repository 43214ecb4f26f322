/*
 * Carries one boolean show flag, fixed at construction and changeable through setShow.
 */
package com.gartera.bean.event;

public class ControlLiveLoadAdEvent {
    private boolean mIsShow;

    public ControlLiveLoadAdEvent(boolean mIsShow) {
        this.mIsShow = mIsShow;
    }

    public boolean isShow() {
        return mIsShow;
    }

    public void setShow(boolean mIsShow) {
        this.mIsShow = mIsShow;
    }
}
