/*
 * CoordinatorLayout that hands each child and its layout params to
 * TvLayoutHelper.applyLayoutParams before the normal add; the constructors only forward to the
 * superclass.
 */
package com.gartera.mould.phone.widget.tvlayout;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalnotix.tvlayout.TvLayoutHelper;

public class TvCoordinatorLayout extends CoordinatorLayout {

    public TvCoordinatorLayout(Context context) {
        super(context);
    }

    public TvCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Runs before super.addView, so the params are processed before the child is attached;
        // ViewGroup's other addView overloads route here.
        TvLayoutHelper.applyLayoutParams(child, params);
        super.addView(child, index, params);
    }

}
