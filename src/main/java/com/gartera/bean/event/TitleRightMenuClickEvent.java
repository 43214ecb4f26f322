/*
 * Carries the TitleView that raised the event, held by reference, so a receiver can act on that
 * specific title bar instance.
 */
package com.gartera.bean.event;

import com.gartera.mould.phone.widget.TitleView;

/**
 * @ClassName: TitleRightMenuClickEvent
 */
public class TitleRightMenuClickEvent {

    private TitleView mTitleView;

    public TitleRightMenuClickEvent(TitleView mTitleView) {
        this.mTitleView = mTitleView;
    }

    public TitleView getTitleView() {
        return mTitleView;
    }

    public void setTitleView(TitleView mTitleView) {
        this.mTitleView = mTitleView;
    }
}
