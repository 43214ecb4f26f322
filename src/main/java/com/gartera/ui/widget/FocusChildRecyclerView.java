/*
 * Focus search for a FocusRecyclerView that keeps focus inside the list at its bottom and, from
 * its top row, can send it to a view set through setNextFocus. A down press that finds no next
 * child keeps the current view. An up press that finds no child is checked against the row or
 * group of the focused item. Only items that pass that check hand focus to the stored view; all
 * other cases fall back to the base search.
 */
package com.gartera.ui.widget;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.FocusFinder;
import android.view.View;

import com.lordara.ui.widget.recycle.ExpandableGridLayoutManager;
import com.lordara.ui.widget.recycle.FocusRecyclerView;

public class FocusChildRecyclerView extends FocusRecyclerView {

    /**
     * Target for upward focus from the top row; while null, the base class search decides instead.
     */
    private View nextView;

    @Override
    public View focusSearch(View focused, int direction) {
        // Searches only among this view's descendants, so null means no child lies in that
        // direction.
        View view = FocusFinder.getInstance().findNextFocus(this, focused, direction);
        switch (direction) {
            case FOCUS_DOWN:
                if (view == null)
                    view = focused;
                return view;
            case FOCUS_UP:
                if (view != null) {
                    return view;
                }
                int adapterPosition = getChildAdapterPosition(focused);
                RecyclerView.LayoutManager layoutManager = getLayoutManager();
                if (layoutManager instanceof ExpandableGridLayoutManager) {
                    ExpandableGridLayoutManager gridLayoutManager = (ExpandableGridLayoutManager) layoutManager;
                    int groupIndex = gridLayoutManager.getGroupIndex(adapterPosition);
                    int indexInGroup = gridLayoutManager.getIndexInGroup(adapterPosition);
                    // Only the first five items of group 0 may leave upward; for example, index 5
                    // in group 0 or any index in group 1 keeps focus.
                    if (groupIndex != 0 || indexInGroup >= 5) {
                        return focused;
                    }
                    if (null != nextView) {
                        return nextView;
                    }
                } else if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    // Items past the first row keep focus: with a span count of 4, position 6
                    // stays, while position 2 moves to nextView if one is set.
                    if (adapterPosition >= gridLayoutManager.getSpanCount()) {
                        return focused;
                    }
                    if (null != nextView) {
                        return nextView;
                    }
                } else if (null != nextView) {
                    return nextView;
                }
                break;
            default:
                break;
        }
        // Left and right presses, and up presses with no stored view, go to the base class search.
        return super.focusSearch(focused, direction);
    }

    public void setNextFocus(View v) {
        nextView = v;
    }
}
