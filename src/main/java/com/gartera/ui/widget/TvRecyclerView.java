/*
 * Recycler view that passes each child's layout params through TvLayoutHelper before adding it, at
 * most once per child view. A tag under the shared layout key records that the adjustment was
 * made, so a view added again keeps its params as already adjusted.
 */
package com.gartera.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.gartera.sdk.R;
import com.zalnotix.tvlayout.TvLayoutHelper;

public class TvRecyclerView extends RecyclerView {
    public TvRecyclerView(Context context) {
        super(context);
    }

    public TvRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TvRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private static final int LAYOUT_TAG_KEY = R.id.tv_layout_tag_key;

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only the tag's presence matters; its value is never read.
        if (child.getTag(LAYOUT_TAG_KEY) == null) {
            TvLayoutHelper.applyLayoutParams(child, params);
            child.setTag(LAYOUT_TAG_KEY, 0x266);
        }
        super.addView(child, index, params);
    }

}
