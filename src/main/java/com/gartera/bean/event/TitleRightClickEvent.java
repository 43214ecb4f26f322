/*
 * Carries the TitleView that raised the event, so receivers can tell which title bar was involved;
 * the view is held by reference.
 */
package com.gartera.bean.event;

import com.gartera.mould.phone.widget.TitleView;

/**
 * @ClassName: TitleRightClickEvent
 */
public class TitleRightClickEvent {

    private TitleView mTitleView;

    public TitleRightClickEvent(TitleView mTitleView) {
        this.mTitleView = mTitleView;
    }

    public TitleView getTitleView() {
        return mTitleView;
    }

    public void setTitleView(TitleView mTitleView) {
        this.mTitleView = mTitleView;
    }
}
