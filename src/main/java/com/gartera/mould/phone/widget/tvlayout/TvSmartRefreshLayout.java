/*
 * SmartRefreshLayout that passes every child's layout params through
 * TvLayoutHelper.applyLayoutParams before adding it, like the other Tv layouts in this package.
 */
package com.gartera.mould.phone.widget.tvlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zalnotix.tvlayout.TvLayoutHelper;

public class TvSmartRefreshLayout extends SmartRefreshLayout {

    public TvSmartRefreshLayout(Context context) {
        super(context);
    }

    public TvSmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Done before super.addView, so the child is attached with the processed params.
        TvLayoutHelper.applyLayoutParams(child, params);
        super.addView(child, index, params);
    }

}
