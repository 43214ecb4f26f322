/*
 * List view that passes each child's layout params through TvLayoutHelper before adding it. It
 * marks the child with a view tag so that a view added again is not adjusted a second time.
 */
package com.gartera.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gartera.sdk.R;
import com.zalnotix.tvlayout.TvLayoutHelper;

public class TvListView extends ListView {

    public TvListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static final int LAYOUT_TAG_KEY = R.id.tv_layout_tag_key;

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        Object layoutTag = child.getTag(LAYOUT_TAG_KEY);
        // No tag under this key means the child has not been adjusted yet.
        if (layoutTag == null) {
            TvLayoutHelper.applyLayoutParams(child, params);
            child.setTag(LAYOUT_TAG_KEY, 0x267);
        }
        super.addView(child, index, params);
    }

}
