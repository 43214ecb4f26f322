/*
 * A RelativeLayout that starts DisplayScaler from the application context in each constructor and
 * scales each child's params, padding and text size through LayoutScaler before adding it.
 */
package com.zalnotix.player.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 电视布局
 */
public class TvRelativeLayout extends RelativeLayout {

    public TvRelativeLayout(Context context) {
        super(context);
        DisplayScaler.init(context.getApplicationContext());
    }

    public TvRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayScaler.init(context.getApplicationContext());
    }

    public TvRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayScaler.init(context.getApplicationContext());
    }

    /**
     * The params are scaled before the parent stores them, so rules that use margins see the
     * scaled values.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        LayoutScaler.adjustLayout(child, params);

        super.addView(child, index, params);
    }
}
