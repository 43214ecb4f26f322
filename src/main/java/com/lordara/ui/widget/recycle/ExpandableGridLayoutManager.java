/*
 * Lays out adapter items as a vertical run of groups, each a grid of spanCount equal cells, with a
 * verticalSpacing gap after each group and a header drawn per group. The first layout measures
 * item 0 for the cell size, maps each position to its group and index, and fills rows only down to
 * the view height. Later layouts do nothing; scrolling adds one row at a time through fillUp or
 * fillDown, then recycles off-screen children. A focus change scrolls the focused item toward the
 * vertical center within the content bounds, and the focused child is drawn last.
 */
package com.lordara.ui.widget.recycle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalnotix.tvlayout.ScreenAdapter;

public class ExpandableGridLayoutManager extends FocusRecyclerView.FocusLayoutManager {
    public static boolean DEBUG = false;
    private String[] groupTitles; // 分组标题文本
    private int spanCount, verticalSpacing;
    /**
     * Item counts per group in adapter order. A group's row count is the ceiling of its size over
     * spanCount, and the sizes must add up to the adapter's item count.
     */
    private int[] groupSizes;
    /**
     * Decorated width of item 0. fillGroup uses it to decide when a row is full, and itemHeight is
     * the height used for every row in the group height sums.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Adapter position of child 0 during scrolling. fillUp sets it to the start of the row it
     * adds, recycleInvisibleViews adds the number of children removed from the front, and
     * fillGroup adds it to each index.
     */
    private int firstVisiblePosition;
    private FocusRecyclerView recyclerView;
    /**
     * Adapter position of the child that last requested focus. It decides drawing order and focus
     * restoring, and it marks the group whose header uses the focus paints.
     */
    private int currentFocusPosition;
    private int layoutWidth;
    private int layoutHeight;
    private int scrollOffsetX;
    private int scrollOffsetY;
    /**
     * Keys are adapter positions, built by computePositionMap. positionIndexInGroup holds the
     * zero-based index within the group, so index / spanCount is the row within the group.
     */
    private SparseIntArray positionGroupIndex; // 位置所属的分组
    private SparseIntArray positionIndexInGroup;
    private FocusLayoutStateListener layoutFinishedListener;
    private int paddingLeftOffset;
    private int paddingTopOffset;
    /**
     * Set at the end of the first onLayoutChildren. Every later call returns at once, so later
     * layout passes leave the children where scrolling put them.
     */
    private boolean layoutDone;
    /**
     * paddingTop, plus each group's rows times itemHeight plus verticalSpacing, minus the last
     * group's spacing, plus paddingBottom.
     */
    private int totalContentHeight;
    /**
     * Scroll distance known at the last focus change. onRequestChildFocus adds pendingScrollY to
     * it and keeps it plus the next delta between 0 and totalContentHeight minus the view height.
     */
    private int totalScrollY;
    /**
     * Sum of every dy passed to scrollVerticallyBy since the last focus change, including any part
     * not consumed.
     */
    private int pendingScrollY;
    /**
     * Delta passed to smoothScrollBy at the last focus change; returned by getPendingScrollY2.
     */
    private int alignScrollY;

    private Paint titlePaint, subtitlePaint;
    /**
     * contentLeft is the x of the timeline line and the dots; baseY is where the line starts and
     * where the pinned header is drawn.
     */
    private int contentLeft, baseY;
    private Rect titleBounds;
    private Rect subtitleBounds;
    private String currentGroupTitle;
    private int lineColor;
    private int textColor;
    private Paint titleFocusPaint, subtitleFocusPaint;
    private int focusTextColor;

    /**
     * In focus mode every header paint takes focusColor, and the timeline line, dots and pinned
     * header are not drawn.
     */
    boolean focusMode; // 是否是焦点模式

    int focusColor, subtitleColor, subtitleFocusColor, titleColor, titleFocusColor;
    boolean useFocusStyle;
    int focusHighlightColor;
    Typeface focusTypeface, focusTypefaceBold;
    float focusTextScale;
    int focusAccentColor;
    boolean showDivider;
    int dividerColor;
    int dividerStartOffset, dividerEndOffset;
    private int textIndent, headerOffset;
    private int lastKeyCode;
    private int dotRadius, dotRadiusFocused;
    private Paint dividerPaint;

    /**
     * When true, the next onRequestChildFocus clears totalScrollY after starting its scroll, then
     * clears this flag.
     */
    boolean needsScrollReset;

    /**
     * SparseIntArray.get returns 0 for an absent key, so positions outside the map read as group
     * 0.
     */
    public int getGroupIndex(int position) {
        return positionGroupIndex.get(position);
    }

    public int getIndexInGroup(int position) {
        return positionIndexInGroup.get(position);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        Log.d("EGridLayoutManager", "onLayoutChildren ... ");
        if (layoutDone) return;
        // Item 0 is attached, measured and scrapped only to learn the cell size, since all cells
        // are taken to be that size.
        View anchor = recycler.getViewForPosition(0);
        addView(anchor);
        measureChildWithMargins(anchor, 0, 0);
        itemWidth = getDecoratedMeasuredWidth(anchor);
        itemHeight = getDecoratedMeasuredHeight(anchor);
        detachAndScrapView(anchor, recycler);

        int currentX;
        int currentY;
        View firstChildView = null;
        if (getChildCount() > 0) {
            firstChildView = getChildAt(0);
        }
        currentX = getPaddingLeft();
        if (firstChildView != null) {
            currentX = firstChildView.getLeft();
        }
        detachAndScrapAttachedViews(recycler);
        int groupItemCount = 0;
        for (int i = 0; i < groupSizes.length; i++) {
            groupItemCount += groupSizes[i];
        }
        // Throws when groupSizes and the adapter disagree, before any child is laid out.
        if (groupItemCount != state.getItemCount()) { // 判断item数量是否一致
            throw new IllegalArgumentException("You need provide correct items!");
        }
        // 计算各个和分组对应的item的位置
        computePositionMap();
        int groupLastItemStartPosition = 0;
        int groupEndPosition = -1;
        int groupsHeight = 0;
        currentY = getPaddingTop();
        for (int i = 0; i < groupSizes.length; i++) {
            groupEndPosition = fillGroup(recycler, state, groupLastItemStartPosition, groupSizes[i], i, currentX, currentY);
            // fillGroup returns -1 once a row would start below the view, so groups further down
            // are not laid out now.
            if (groupEndPosition == -1) {
                break;
            }
            // Adds the group's row count times itemHeight plus the gap; with spanCount 3, a group
            // of 7 has 3 rows and a group of 6 has 2.
            groupsHeight += (groupSizes[i] % spanCount == 0 ? groupSizes[i] / spanCount * itemHeight : (groupSizes[i] / spanCount + 1) * itemHeight) + verticalSpacing;
            currentY = groupsHeight + getPaddingTop(); // 下一组的起始高度
            groupLastItemStartPosition += groupSizes[i];
        }
        if (DEBUG)
            Log.d("EGridLayoutManager", "onLayoutChildren finished childCount = " + getChildCount());
        layoutDone = true;
        // The listener is told once, after the first layout completes.
        if (layoutFinishedListener != null) layoutFinishedListener.onLayoutFinished();
    }


    /**
     * Numbers positions group by group: with groupSizes {4, 3}, positions 0 to 3 map to group 0
     * with indexes 0 to 3, and 4 to 6 map to group 1 with indexes 0 to 2. With spanCount 3,
     * itemHeight 100, verticalSpacing 20 and zero padding, the groups add 220 and 120, and
     * totalContentHeight is 340 minus 20, that is 320.
     */
    private void computePositionMap() {
        int groupStartPosition = 0;
        int groupEndPosition;
        int currentY;
        currentY = 0;
        for (int i = 0; i < groupSizes.length; i++) {
            for (int j = 0; j < groupSizes[i]; j++) {
                groupEndPosition = j + groupStartPosition;
                positionGroupIndex.put(groupEndPosition, i);
                positionIndexInGroup.put(groupEndPosition, j);
            }
            currentY += (groupSizes[i] % spanCount == 0 ? groupSizes[i] / spanCount * itemHeight : (groupSizes[i] / spanCount + 1) * itemHeight) + verticalSpacing;
            int groupBottom = getPaddingTop() + currentY;
            groupStartPosition += groupSizes[i];
            if (i == groupSizes.length - 1)
                totalContentHeight = groupBottom - verticalSpacing + getPaddingBottom();
        }
    }

    /**
     * Places one group's items row by row from currentY, each cell starting at the previous cell's
     * right edge. It stops at the group's end, when the left edge reaches the right padding limit,
     * or when a row would start below the view height. Returns -1 in the last case and 0
     * otherwise.
     */
    private int fillGroup(RecyclerView.Recycler recycler, RecyclerView.State state, int groupStartPosition, int groupItemCount, int groupIndex, int currentX, int currentY) {
        int top, bottom, left, right;

        int canFillSpace = getWidth() - getPaddingRight();
        int i = groupStartPosition;
        int myLeft = getPaddingLeft();
        int myBottom = currentY + itemHeight;
        int nextLeft = 0;
        boolean pass = false;
        while (firstVisiblePosition + i < groupItemCount + groupStartPosition && myLeft < canFillSpace) {
            if (i != groupStartPosition) {
                // Wraps once the previous cell started at or past the last column's left edge:
                // with spanCount 3 and itemWidth 200, cells start at 0, 200 and 400, and the
                // fourth, seeing 400 >= 400, goes to paddingLeft one row lower.
                if (myLeft >= itemWidth * (spanCount - 1)) {
                    // 换行
                    left = getPaddingLeft();
                    top = myBottom;
                    bottom = myBottom + itemHeight;
                } else {
                    left = nextLeft;
                    top = currentY;
                    bottom = myBottom;
                }
            } else {
                left = myLeft;
                top = currentY;
                bottom = myBottom;
            }

            // 超出可见高度后停止填充
            if (top > getHeight()) {
                // Returning -1 stops onLayoutChildren from filling the remaining groups; rows not
                // placed here are added by fillDown while scrolling.
                pass = true;
                break;
            }
            View child = recycler.getViewForPosition(firstVisiblePosition + i);
            // The view is added at child index i, and its adapter position is firstVisiblePosition
            // + i.
            addView(child, i);
            measureChildWithMargins(child, 0, 0);
            right = left + getDecoratedMeasuredWidth(child);
            layoutDecorated(child, left, top, right, bottom);
            if (DEBUG)
                Log.d("EGridLayoutManager", " fillGroup position = " + i + " groupIndex = " + groupIndex + "  indexInGroup = " + (i - groupStartPosition));
            i++;
            // The last cell's rectangle carries into the next iteration, which either continues
            // that row at nextLeft or wraps below myBottom.
            currentY = top;
            myLeft = left;
            myBottom = bottom;
            nextLeft = right;
        }
        if (pass) {
            return -1;
        }
        return 0;
    }

    /**
     * Adds the row just above firstPosition, bottom-aligned at y and laid left to right from x,
     * and makes that row's first item the new firstVisiblePosition. scrollVerticallyBy calls it
     * with the current top of child 0.
     */
    private void fillUp(RecyclerView.Recycler recycler, int x, int y, int firstPosition) {
        int groupIndex = positionGroupIndex.get(firstPosition);
        int groupRowCount = groupSizes[groupIndex] % spanCount == 0 ? groupSizes[groupIndex] / spanCount : (groupSizes[groupIndex] / spanCount + 1);
        int positionRow = positionIndexInGroup.get(firstPosition) / spanCount;
        if (DEBUG)
            Log.d("EGridLayoutManager", "fillUp firstPosition = " + firstPosition + "  groupIndex = " + groupIndex + " groupRowCount= " + groupRowCount + " positionRow = " + positionRow);
        int right;
        int currentX = x;
        int currentY = y;

        // Start of the row holding firstPosition - 1: with spanCount 3 and groupSizes {4, 3}, for
        // firstPosition 4 the item above is 3 with index 3, and 3 % 3 = 0, so the row is just item
        // 3.
        int startPosition = firstPosition - 1 - positionIndexInGroup.get(firstPosition - 1) % spanCount;
        firstVisiblePosition = startPosition;
        // 当前项在组内首行
        if (positionRow == 0) {
            // firstPosition opens its group, so the row above belongs to the previous group and
            // sits one gap higher.
            currentY -= verticalSpacing;
        }
        for (int i = startPosition; i <= firstPosition - 1 && i >= 0 && i < getItemCount(); i++) {
            // 获取view
            View child = recycler.getViewForPosition(i);
            addView(child, 0);
            measureChildWithMargins(child, 0, 0);
            right = currentX + getDecoratedMeasuredWidth(child);
            layoutDecorated(child, currentX, currentY - getDecoratedMeasuredHeight(child), right, currentY);
            currentX = right;
        }
    }

    /**
     * Adds the row that starts at firstPosition below y, from x to the right. offset counts the
     * cells after firstPosition in that row: spanCount - 1 for a full row, or the group's
     * remainder minus one for its short last row.
     */
    private void fillDown(RecyclerView.Recycler recycler, int x, int y, int firstPosition) {
        int lastPositionGroupIndex = positionGroupIndex.get(firstPosition - 1);
        int positionRow = positionIndexInGroup.get(firstPosition) / spanCount;
        int nextPositionGroupIndex = positionGroupIndex.get(firstPosition);
        int rowCount = groupSizes[nextPositionGroupIndex] % spanCount == 0 ? groupSizes[nextPositionGroupIndex] / spanCount : (groupSizes[nextPositionGroupIndex] / spanCount + 1);
        if (DEBUG)
            Log.d("EGridLayoutManager", "fillDown  firstPosition = " + firstPosition + " lastGroupIndex =  " + lastPositionGroupIndex + " positionRow = " + positionRow + "  nextPositionGroupIndex = " + nextPositionGroupIndex);
        int offset = 0;
        // With groupSizes {4, 3} and spanCount 3: firstPosition 3 is in group 0, row 1 of 2, so
        // ++positionRow reaches rowCount and offset is 4 % 3 - 1 = 0, one cell. firstPosition 4
        // opens group 1, which has one full row, so offset is 2 and items 4 to 6 are added.
        if (lastPositionGroupIndex == nextPositionGroupIndex) {
            if (groupSizes[lastPositionGroupIndex] % spanCount != 0) {
                if (++positionRow == rowCount) {
                    offset = (groupSizes[lastPositionGroupIndex] % spanCount) - 1;
                } else {
                    offset = spanCount - 1;
                }
            } else {
                offset = spanCount - 1;
            }
        } else {
            rowCount = groupSizes[nextPositionGroupIndex] % spanCount == 0 ? groupSizes[nextPositionGroupIndex] / spanCount : (groupSizes[nextPositionGroupIndex] / spanCount + 1);
            positionRow++;
            if (positionRow < rowCount) {
                offset = spanCount - 1;
            } else {
                if (groupSizes[nextPositionGroupIndex] % spanCount != 0) {
                    offset = (groupSizes[nextPositionGroupIndex] % spanCount) - 1;
                } else {
                    offset = spanCount - 1;
                }
            }
        }

        int startPosition = firstPosition;
        int endPosition = firstPosition + offset;
        if (DEBUG)
            Log.d("EGridLayoutManager", "fillDown firstPosition =  " + firstPosition + " startPosition = " + startPosition + "  endPosition = " + endPosition + " offset = " + offset);

        int currentX = x;
        int currentY = y;
        int top, bottom;
        int right;
        // If firstPosition - 1 ends its group, the new row starts a new group and is pushed down
        // by the gap; for firstPosition 4 above, item 3 is in the last row of group 0, so
        // verticalSpacing is added.
        positionRow = positionIndexInGroup.get(firstPosition - 1) / spanCount;
        rowCount = groupSizes[lastPositionGroupIndex] % spanCount == 0 ? groupSizes[lastPositionGroupIndex] / spanCount : (groupSizes[lastPositionGroupIndex] / spanCount + 1);
        if (++positionRow == rowCount) {
            currentY += verticalSpacing; // 下一组
        }
        // The bounds on i also stop the row at the adapter's last item.
        for (int i = startPosition; i <= endPosition && i >= 0 && i < getItemCount(); i++) {
            // 获取view
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            top = currentY;
            bottom = top + getDecoratedMeasuredHeight(child);
            right = currentX + getDecoratedMeasuredWidth(child);
            if (DEBUG)
                Log.d("EGridLayoutManager", "fillDown items left = " + currentX + " top = " + top + " right = " + right + " bottom = " + bottom);
            layoutDecorated(child, currentX, top, right, bottom);
            currentX = right;
        }

    }


    @Override
    public boolean canScrollVertically() {
        return true;
    }


    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        pendingScrollY += dy;
        int scrolled = 0;
        if (dy < 0) { // 首行item回滚到正常位置后继续滚动需要加载顶部item，包括偏移
            // 检查首个可见的View的位置
            while (scrolled > dy) {
                View child = getChildAt(0);
                // Distance that child 0's top sits above paddingTop, never negative, capped by
                // what is left of dy; when it is 0 nothing moves and a row is added above instead.
                int offset = Math.min(scrolled - dy, Math.max(-getDecoratedTop(child) + getPaddingTop(), 0));
                scrolled = scrolled - offset;
                offsetChildrenVertical(offset);
                // Stops when dy is used up or firstVisiblePosition is already 0, leaving no row
                // above to add.
                if (firstVisiblePosition > 0 && scrolled > dy) {
                    int startY = getDecoratedTop(child);
                    fillUp(recycler, getPaddingLeft(), startY, firstVisiblePosition);
                } else {
                    break;
                }
            }
        } else if (dy > 0) { // 最后行item继续滚动到底部偏移后需要加载底部item，包括偏移
            int parentHeight = getHeight();
            // 从当前位置+ 1开始向下填充
            while (scrolled < dy) {
                // Negative of how far the last child's bottom hangs past the bottom padding line,
                // capped by the rest of dy. If it hangs 30 past and dy is 50, children move up 30,
                // a row is added below, and the next pass moves the remaining 20.
                int offset = -Math.min(dy - scrolled, Math.max(getDecoratedBottom(getChildAt(getChildCount() - 1)) - (parentHeight - getPaddingBottom()), 0));
                scrolled = scrolled + Math.abs(offset);
                offsetChildrenVertical(offset);
                // A row is added only while adapter items remain after the last child, counting
                // from firstVisiblePosition.
                if (scrolled < dy && state.getItemCount() > firstVisiblePosition + getChildCount()) {
                    int startY = getDecoratedBottom(getChildAt(getChildCount() - 1));
                    fillDown(recycler, getPaddingLeft(), startY, firstVisiblePosition + getChildCount());
                } else {
                    break;
                }
            }
        }
        // Runs after every scroll so rows pushed off screen are recycled and firstVisiblePosition
        // follows child 0.
        recycleInvisibleViews(recycler);
        return scrolled;
    }

    /**
     * Keeps the children from the first to the last one that has focus or overlaps the view's
     * bounds, including any between them, and recycles the rest. The tail is removed before the
     * head so the indexes start and end stay valid. When no child qualifies, start and end stay 0
     * and child 0 is kept.
     */
    private void recycleInvisibleViews(RecyclerView.Recycler recycler) {
        int childCount = getChildCount();
        int parentWidth = getWidth();
        int parentHeight = getHeight();

        int start = 0;
        int end = 0;
        boolean startFound = false;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.hasFocus() || (getDecoratedRight(child) >= 0 && getDecoratedLeft(child) <= parentWidth
                    && getDecoratedBottom(child) >= 0 && getDecoratedTop(child) <= parentHeight)) {
                if (!startFound) {
                    start = i;
                    startFound = true;
                }
                end = i;
            }
        }
        for (int i = childCount - 1; i > end; i--) {
            removeAndRecycleViewAt(i, recycler);
        }
        for (int i = start - 1; i >= 0; i--) {
            removeAndRecycleViewAt(i, recycler);
        }

        if (getChildCount() == 0) {
            // Only reached when there were no children at all.
            firstVisiblePosition = 0;
        } else {
            firstVisiblePosition += start;
        }
    }

    @Override
    public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child, View focused) {
        currentFocusPosition = positionOf(child);
        // 控制滚动，把焦点按需调整到正确位置
        int parentHeight = getHeight();
        int centerY = parentHeight / 2;
        // 子view中心点到目标焦点位置的距离
        int childCenterY = focused.getHeight() / 2 + focused.getTop();
        int deltaY = childCenterY - centerY;
        // Scrolling done since the last focus change is folded in before clamping.
        totalScrollY += pendingScrollY;
        pendingScrollY = 0;
        if (DEBUG) {
            Log.d("EGridLayoutManager", "alignScrollPosition before mCurrentTotalScrollY = " + totalScrollY);
            Log.d("EGridLayoutManager", "alignScrollPosition before scrollY = " + deltaY);
        }
        int finalY = totalContentHeight - getHeight();
        // 移到最后一行时防过界
        if (totalScrollY + deltaY > finalY) {
            // Past the bottom: with a height of 1000, content of 3000, totalScrollY 1900 and
            // deltaY 300, finalY is 2000, so deltaY is cut by 200 to 100.
            deltaY -= totalScrollY + deltaY - finalY;
        }
        //移到第一行防回弹
        if (totalScrollY + deltaY < 0) {
            // Above the top, the delta becomes -totalScrollY, so the scroll stops exactly at the
            // start.
            deltaY -= totalScrollY + deltaY;
        }

        if (DEBUG) {
            Log.d("EGridLayoutManager", "alignScrollPosition after scrollY = " + deltaY);
        }
        alignScrollY = deltaY;
        // The scroll runs through scrollVerticallyBy, whose dy values land in pendingScrollY for
        // the next focus change.
        recyclerView.smoothScrollBy(0, deltaY);
        if (needsScrollReset) {
            needsScrollReset = false;
            totalScrollY = 0;
        }
        // Redraws so computeChildDrawingOrder puts the newly focused child on top when custom
        // drawing order is on.
        if (recyclerView.isDrawingOrderEnabled()) {
            recyclerView.invalidate();
        }
        return true;
    }

    private int positionOf(View child) {
        if (child == null) {
            return RecyclerView.NO_POSITION;
        }
        return ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewPosition();
    }


    @Override
    public boolean requestFocusInDescendants(RecyclerView parent, int direction, Rect previouslyFocusedRect) {
        View view = findViewByPosition(currentFocusPosition);
        return view != null && view.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public int computeChildDrawingOrder(RecyclerView recyclerView, int childCount, int i) {
        View child = findViewByPosition(currentFocusPosition);
        if (child == null) {
            return i;
        }
        int focus = recyclerView.indexOfChild(child);
        if (i < focus) {
            return i;
        }
        if (i < childCount - 1) {
            return focus + childCount - 1 - i;
        } else {
            return focus;
        }
    }

    @Override
    public void handleKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            lastKeyCode = event.getKeyCode();
        }
    }

    @Override
    public void setMargins(int marginX, int marginY) {
        scrollOffsetX = marginX;
        scrollOffsetY = marginY;
    }

    @Override
    public void setFocusPadding(int left, int top, int right, int bottom) {
        // Only left and top are stored; right and bottom are not kept.
        paddingLeftOffset = left;
        paddingTopOffset = top;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getPendingScrollX2() {
        return 0;
    }

    @Override
    public int getPendingScrollY2() {
        return alignScrollY;
    }

    @Override
    public void setScrollPositionListener2(FocusScrollListener scrollPositionListener) {

    }

    @Override
    public void setFocusStayPosition2(int x, int y) {
        this.layoutWidth = x;
        this.layoutHeight = y;
    }

    @Override
    public void setFocusLayoutStateListener2(FocusLayoutStateListener listener) {
        layoutFinishedListener = listener;
    }

    @Override
    public void setGravity2(int gravity) {

    }


    /**
     * Callers read the paint color first and set it back after the draw call, so an override lasts
     * for a single draw.
     */
    private void setPaintColor(Paint paint, int color) {
        // 特殊值表示保留原颜色
        if (color != -2147483647) {
            paint.setColor(color);
        }
    }

    @Override
    public void drawFocus(Canvas canvas) {
        if (groupTitles == null) {
            return;
        }
        // Sizes and colors are reset on every draw, since focus mode below overrides them on the
        // same paints.
        titleFocusPaint.setTextSize(30 * ScreenAdapter.scale);
        titleFocusPaint.setColor(titleFocusColor);
        subtitleFocusPaint.setColor(subtitleFocusColor);
        subtitleFocusPaint.setTextSize(30 * ScreenAdapter.scale);
        titlePaint.setTextSize(30 * ScreenAdapter.scale);
        subtitlePaint.setTextSize(30 * ScreenAdapter.scale);
        subtitlePaint.setColor(subtitleColor);
        titlePaint.setColor(titleColor);
        if (focusMode) {
            //焦点圆点颜色
            titleFocusPaint.setColor(focusColor);
            subtitlePaint.setColor(focusColor);
            titlePaint.setColor(focusColor);
            subtitleFocusPaint.setColor(focusColor);
            // Text size here is focusTextScale times ScreenAdapter.scale in place of 30 times it.
            if (useFocusStyle) {
                subtitlePaint.setColor(focusHighlightColor);
                subtitlePaint.setTypeface(focusTypeface);
                subtitlePaint.setTextSize(focusTextScale * ScreenAdapter.scale);
                titlePaint.setTypeface(focusTypeface);
                titlePaint.setColor(focusHighlightColor);
                titlePaint.setTextSize(focusTextScale * ScreenAdapter.scale);
                subtitleFocusPaint.setColor(focusAccentColor);
                subtitleFocusPaint.setTypeface(focusTypefaceBold);
                subtitleFocusPaint.setTextSize(focusTextScale * ScreenAdapter.scale);
                titleFocusPaint.setColor(focusAccentColor);
                titleFocusPaint.setTypeface(focusTypefaceBold);
                titleFocusPaint.setTextSize(focusTextScale * ScreenAdapter.scale);
            }
        } else {
            // lineColor applies only to the line, and the paint's color is restored afterwards.
            int color = titlePaint.getColor();
            setPaintColor(titlePaint, lineColor);
            canvas.drawLine(contentLeft, baseY, contentLeft, getHeight(), titlePaint);
            titlePaint.setColor(color);
        }
        // Default for the pinned header when no group header has reached baseY.
        View top = getChildAt(0);
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            int position = getPosition(item);
            int positionRow = positionIndexInGroup.get(position) / spanCount;
            int positionInGroup = positionIndexInGroup.get(position);
            // 组内第一项
            if (positionRow == 0 && positionInGroup == 0) {
                // Only the first item of a group carries its header; positionRow == 0 always holds
                // when the index is 0.
                currentGroupTitle = groupTitles[positionGroupIndex.get(position)];
                String titleText = getAfterYear(currentGroupTitle);
                titlePaint.getTextBounds(titleText, 0, titleText.length(), titleBounds);
                int currentFocusGroupIndex = this.positionGroupIndex.get(currentFocusPosition);
                int itemGroupIndex = this.positionGroupIndex.get(position);
                // A header whose item top plus headerOffset has reached baseY is not drawn here;
                // its item becomes the one whose group is pinned below.
                if (!focusMode && item.getTop() + headerOffset <= baseY) { // 滑过界了保持在顶部
                    top = item;
                } else if (currentFocusGroupIndex == itemGroupIndex) {
                    // 带分割线
                    if (showDivider) {
                        dividerPaint.setColor(dividerColor);
                        canvas.drawLine(contentLeft + textIndent + dividerStartOffset + titleBounds.width(), item.getTop() + titleBounds.height() / 2 + headerOffset, getWidth() - dividerEndOffset, item.getTop() + titleBounds.height() / 2 + headerOffset + 1, dividerPaint);
                    }

                    int titleFocusColor = titleFocusPaint.getColor();
                    setPaintColor(titleFocusPaint, focusTextColor);
                    canvas.drawText(titleText, contentLeft + textIndent, item.getTop() + headerOffset + titleBounds.height(), titleFocusPaint);
                    titleFocusPaint.setColor(titleFocusColor);
                    int subtitleFocusColor = subtitleFocusPaint.getColor();
                    setPaintColor(subtitleFocusPaint, focusTextColor);
                    titleText = getYearPrefix(currentGroupTitle);
                    subtitlePaint.getTextBounds(titleText, 0, titleText.length(), subtitleBounds);
                    // The subtitle baseline sits one title height plus one and a half subtitle
                    // heights below the header top, with integer division: a subtitle height of 21
                    // gives 10 * 3 = 30.
                    canvas.drawText(titleText, contentLeft + textIndent, item.getTop() + headerOffset + titleBounds.height() + subtitleBounds.height() / 2 * 3, subtitleFocusPaint);
                    subtitleFocusPaint.setColor(subtitleFocusColor);
                    if (!focusMode) {
                        // The dot center is about half a title height below the header top, since
                        // top - h/2 + headerOffset + h reduces to top + headerOffset + h - h/2.
                        canvas.drawCircle(contentLeft, item.getTop() - titleBounds.height() / 2 + headerOffset + titleBounds.height(), dotRadiusFocused, titleFocusPaint);
                    }
                } else {
                    // 带分割线
                    if (showDivider) {
                        dividerPaint.setColor(dividerColor);
                        canvas.drawLine(contentLeft + textIndent + dividerStartOffset + titleBounds.width(), item.getTop() + titleBounds.height() / 2 + headerOffset, getWidth() - dividerEndOffset, item.getTop() + titleBounds.height() / 2 + headerOffset + 1, dividerPaint);
                    }
                    int color = titlePaint.getColor();
                    setPaintColor(titlePaint, textColor);
                    canvas.drawText(titleText, contentLeft + textIndent, item.getTop() + headerOffset + titleBounds.height(), titlePaint);
                    titlePaint.setColor(color);
                    int subtitleColor = subtitlePaint.getColor();
                    setPaintColor(subtitlePaint, textColor);
                    titleText = getYearPrefix(currentGroupTitle);
                    subtitlePaint.getTextBounds(titleText, 0, titleText.length(), subtitleBounds);
                    canvas.drawText(titleText, contentLeft + textIndent, item.getTop() + headerOffset + titleBounds.height() + subtitleBounds.height() / 2 * 3, subtitlePaint);
                    subtitlePaint.setColor(subtitleColor);
                    if (!focusMode) {
                        canvas.drawCircle(contentLeft, item.getTop() - titleBounds.height() / 2 + headerOffset + titleBounds.height(), dotRadius, titlePaint);
                    }
                }
            }
        }

        // Pinned header at baseY for top's group, drawn after the per-item headers so it covers
        // them.
        if (!focusMode) {
            int position = getPosition(top);
            currentGroupTitle = groupTitles[positionGroupIndex.get(position)];
            String titleText = getAfterYear(currentGroupTitle);
            titlePaint.getTextBounds(titleText, 0, titleText.length(), titleBounds);
            // Same layout as the in-list header, with baseY in place of the item top.
            if (positionGroupIndex.get(currentFocusPosition) == positionGroupIndex.get(position)) {
                titleText = getYearPrefix(currentGroupTitle);
                subtitlePaint.getTextBounds(titleText, 0, titleText.length(), subtitleBounds);
                int color = subtitleFocusPaint.getColor();
                setPaintColor(subtitleFocusPaint, focusTextColor);
                canvas.drawText(titleText, contentLeft + textIndent, baseY + subtitleBounds.height() / 2 * 3 + titleBounds.height(), subtitleFocusPaint);
                subtitleFocusPaint.setColor(color);
                color = titleFocusPaint.getColor();
                setPaintColor(titleFocusPaint, focusTextColor);
                canvas.drawText(titleText = getAfterYear(currentGroupTitle), contentLeft + textIndent, baseY + titleBounds.height(), titleFocusPaint);
                titleFocusPaint.setColor(color);
                canvas.drawCircle(contentLeft, baseY - titleBounds.height() / 2 + titleBounds.height(), dotRadiusFocused, titleFocusPaint);
            } else {
                titleText = getYearPrefix(currentGroupTitle);
                subtitlePaint.getTextBounds(titleText, 0, titleText.length(), subtitleBounds);
                int color = subtitlePaint.getColor();
                setPaintColor(subtitlePaint, textColor);
                canvas.drawText(titleText, contentLeft + textIndent, baseY + subtitleBounds.height() / 2 * 3 + titleBounds.height(), subtitlePaint);
                subtitlePaint.setColor(color);
                color = titlePaint.getColor();
                setPaintColor(titlePaint, textColor);
                canvas.drawText(getAfterYear(currentGroupTitle), contentLeft + textIndent, baseY + titleBounds.height(), titlePaint);
                titlePaint.setColor(color);
                canvas.drawCircle(contentLeft, baseY - titleBounds.height() / 2 + titleBounds.height(), dotRadius, titlePaint);
            }
        }
    }

    /**
     * Returns the text between the first and second 年, or the whole string when it has none.
     */
    private String getAfterYear(String source) {
        if (source.contains("年")) {
            String[] spit = source.split("年");
            return spit[1];
        } else {
            return source;
        }
    }

    /**
     * Returns the text before the first 年 with 年 added back, or an empty string when it has none.
     */
    private String getYearPrefix(String source) {
        if (source.contains("年")) {
            String[] spit = source.split("年");
            return spit[0] + "年";
        } else {
            return "";
        }
    }

}
