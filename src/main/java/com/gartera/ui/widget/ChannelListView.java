/*
 * A TvListView for the channel list in which the rows take focus instead of the list. A focus
 * request to the list reports success without moving focus into a row. D-pad up and down searches
 * return the current view, so those keys never move focus to another row. A row moved to the
 * recycle heap loses focus, so a reused row never arrives already focused.
 */
package com.gartera.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * 电视直播 频道列表
 */

public class ChannelListView extends TvListView implements AbsListView.RecyclerListener {

    public ChannelListView(Context context) {
        this(context, null);
    }

    public ChannelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        setItemsCanFocus(true);
        setRecyclerListener(this);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Claims the request is handled, so the default descendant focus search never runs for
        // this list.
        return true;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        if (direction == View.FOCUS_DOWN || direction == View.FOCUS_UP) {
            //上下方向焦点保持不动
            return focused;
        }
        return super.focusSearch(focused, direction);
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        //回收的item view清除焦点
        if (view != null)
            view.clearFocus();
    }
}
