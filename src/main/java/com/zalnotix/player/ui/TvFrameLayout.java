/*
 * A FrameLayout that starts DisplayScaler from the application context in each constructor and
 * scales each child through LayoutScaler before adding it. Children inflated from XML and those
 * added in code take this path.
 */
package com.zalnotix.player.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 电视布局
 */
public class TvFrameLayout extends FrameLayout {

    public TvFrameLayout(Context context) {
        super(context);
        DisplayScaler.init(context.getApplicationContext());
    }

    public TvFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayScaler.init(context.getApplicationContext());
    }

    public TvFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayScaler.init(context.getApplicationContext());
    }

    /**
     * The params are changed before the parent stores them, so the child is laid out only at the
     * scaled size.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        LayoutScaler.adjustLayout(child, params);
        super.addView(child, index, params);
    }
}
