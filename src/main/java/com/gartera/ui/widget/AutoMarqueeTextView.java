/*
 * A CenturyTextView that keeps its marquee scrolling without real focus. isFocused reports true
 * whenever the ellipsize mode is MARQUEE, because TextView only scrolls a marquee for a focused or
 * selected view. setEllipsize passes to setChange whether marquee mode is on.
 */
package com.gartera.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.gartera.ui.view.century.CenturyTextView;

/**
 * 跑马灯模式下isFocused()始终返回true
 */

public class AutoMarqueeTextView extends CenturyTextView {
    public AutoMarqueeTextView(Context context) {
        super(context);
    }

    public AutoMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        super.setEllipsize(where);
        if (where == TextUtils.TruncateAt.MARQUEE) {
            setChange(true);            // 跑马灯效果
        } else {
            setChange(false);
        }
    }

    @Override
    public boolean isFocused() {
        // Any other mode falls back to the real focus state.
        if (getEllipsize() == TextUtils.TruncateAt.MARQUEE) {
            // 跑马灯效果
            return true;
        } else {
            return super.isFocused();
        }
    }
}
