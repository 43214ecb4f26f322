/*
 * View pager that passes every child's layout params through TvLayoutHelper before adding it;
 * unlike the list and recycler variants, it adjusts a child each time it is added.
 */
package com.gartera.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalnotix.tvlayout.TvLayoutHelper;

public class TvViewPager extends ViewPager {
	public TvViewPager(Context context) {
		super(context);
	}

	public TvViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		TvLayoutHelper.applyLayoutParams(child, params);
		super.addView(child, index, params);
	}

}
