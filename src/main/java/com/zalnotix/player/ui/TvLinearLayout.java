/*
 * A LinearLayout that starts DisplayScaler from the application context in both constructors and
 * scales each child through LayoutScaler before adding it.
 */
package com.zalnotix.player.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 电视布局
 */
public class TvLinearLayout extends LinearLayout {

    public TvLinearLayout(Context context) {
        super(context);
        DisplayScaler.init(context.getApplicationContext());
    }

    public TvLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayScaler.init(context.getApplicationContext());
    }

    /**
     * Scaling runs on the params before the parent stores them.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        LayoutScaler.adjustLayout(child, params);
        super.addView(child, index, params);
    }
}
