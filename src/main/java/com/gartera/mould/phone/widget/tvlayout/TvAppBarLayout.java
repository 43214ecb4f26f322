/*
 * AppBarLayout whose children pass through TvLayoutHelper.applyLayoutParams before being added, so
 * inflated children and children added in code get the same treatment.
 */
package com.gartera.mould.phone.widget.tvlayout;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalnotix.tvlayout.TvLayoutHelper;

public class TvAppBarLayout extends AppBarLayout {

    public TvAppBarLayout(Context context) {
        super(context);
    }

    public TvAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ViewGroup's other addView overloads end in this one, so every add is covered.
        TvLayoutHelper.applyLayoutParams(child, params);
        super.addView(child, index, params);
    }

}
