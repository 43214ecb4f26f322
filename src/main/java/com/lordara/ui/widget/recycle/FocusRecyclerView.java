/*
 * A RecyclerView for key-driven focus navigation that hands focus entry, child drawing order,
 * focus drawing, key handling and its margin, padding and gravity settings to a pluggable
 * FocusLayoutManager. Margins are written both to an item decoration, which reserves space around
 * each child, and to the manager, so the two stay in step. Key-down events of direction keys pass
 * a 70 ms throttle, then every surviving event reaches the manager before normal dispatch. A flag
 * decides whether the focus highlight is painted beneath the children or above them.
 */
package com.lordara.ui.widget.recycle;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

/**
 * 可传入不同的FocusLayoutManager实现来自定义不同的布局
 */
@SuppressLint("ViewConstructor")
public class FocusRecyclerView extends RecyclerView {

    /**
     * Receives every focus, key, draw and setting call below; each of those paths dereferences it,
     * so it has to be set before the view is used.
     */
    private FocusLayoutManager layoutManager;

    /**
     * Holds the same margins passed to the manager, so the space reserved matches the manager's
     * layout.
     */
    private MarginDecoration itemDecoration;

    /**
     * 为true时在onDraw中绘制焦点，否则在draw之后绘制焦点
     */
    private boolean drawBefore;

    /**
     * 跳过按键间隔判断
     */
    boolean skipKeyDelay;
    /**
     * Wall-clock time of the last accepted key-down; any accepted key-down updates it, including
     * non-direction keys.
     */
    private long lastKeyTime;

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Where focus lands when it enters the list is decided by the manager rather than
        // RecyclerView's default search.
        return layoutManager.requestFocusInDescendants(this, direction, previouslyFocusedRect);
    }

    /**
     * 设置焦点停留位置
     *
     * @param start 滚动时停留的第一个item位置
     * @param end   滚动时停留的最后一个item位置
     */
    public void setFocusStayPosition(int start, int end) {
        // A start equal to end passes, for example (2, 2); (3, 1) or (-1, 0) throws.
        if (start < 0 || end < start) throw new IllegalStateException("Invalid parameter");

        layoutManager.setFocusStayPosition2(start, end);
    }

    /**
     * 设置item之间的间距
     */
    public void setItemMargin(int margin) {
        // The decoration applies the margin on all four sides of each item, so neighbouring items
        // end up two margins apart: a margin of 10 gives a 20 px gap.
        itemDecoration.setMargins(margin, margin);
        layoutManager.setMargins(margin, margin);
    }

    public void setHAndVMargin(int hMargin, int vMargin) {
        itemDecoration.setMargins(hMargin, vMargin);
        layoutManager.setMargins(hMargin, vMargin);
    }

    public void setScrollPositionListener(FocusScrollListener listener) {
        layoutManager.setScrollPositionListener2(listener);
    }

    public void setFocusLayoutStateListener(FocusLayoutStateListener listener) {
        layoutManager.setFocusLayoutStateListener2(listener);
    }

    public void setFocusRecyclerViewPadding(int left, int top, int right, int bottom) {
        // Padding is applied to the view itself and also given to the manager for its own focus
        // placement.
        setPadding(left, top, right, bottom);
        layoutManager.setFocusPadding(left, top, right, bottom);
    }

    /**
     * 设置item增加、变化、移动、删除时的动画时长
     */
    public void setItemAnimatorDuration(int addDuration, int changeDuration, int moveDuration, int removeDuration) {
        getItemAnimator().setAddDuration(addDuration);
        getItemAnimator().setChangeDuration(changeDuration);
        getItemAnimator().setMoveDuration(moveDuration);
        getItemAnimator().setRemoveDuration(removeDuration);
    }

    public void setGravity(int gravity) {
        layoutManager.setGravity2(gravity);
    }

    public int getPendingScrollX() {
        return layoutManager.getPendingScrollX2();
    }

    public int getPendingScrollY() {
        return layoutManager.getPendingScrollY2();
    }

    public void setDrawBefore(boolean drawBefore) {
        this.drawBefore = drawBefore;
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        // super.draw has already painted the children and decorations, so the focus here is drawn
        // on top of them.
        if (!drawBefore) {
            layoutManager.drawFocus(c);
        }
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        // onDraw runs before the children are drawn, so the focus here lies beneath the items.
        if (drawBefore) {
            layoutManager.drawFocus(c);
        }
    }

    public void setSkipKeyDelay(boolean skipKeyDelay) {
        this.skipKeyDelay = skipKeyDelay;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Skipping bypasses both the throttle and the manager's handleKeyEvent.
        if (skipKeyDelay) return super.dispatchKeyEvent(event);

        // Only key-down is timed, and held-key repeats arrive as key-down too. Presses at 0 and 50
        // ms: the second is dropped and lastKeyTime stays 0, so one at 80 ms passes.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            long current = System.currentTimeMillis();
            // 距上次按下不足70ms的方向键直接丢弃
            if (current - lastKeyTime >= 70 || !isDirectionKey(event)) {
                lastKeyTime = current;
            } else {
                // Returning true consumes the event, so neither the manager nor the children see
                // it.
                return true;
            }
        }

        // Every surviving event, key-up included, reaches the manager before normal dispatch.
        layoutManager.handleKeyEvent(event);

        return super.dispatchKeyEvent(event);
    }

    /**
     * Only the four D-pad arrows count; every other key is never throttled.
     */
    private boolean isDirectionKey(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
                return true;
        }
        return false;
    }

    private class MarginDecoration extends ItemDecoration {
        int horizontalMargin;
        int verticalMargin;

        public void setMargins(int hm, int vm) {
            horizontalMargin = hm;
            verticalMargin = vm;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            // Offsets are symmetric, so each item gets the same horizontal space on its left and
            // right and the same vertical space above and below.
            outRect.set(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // RecyclerView asks for this only while children drawing order is enabled; the manager
        // then maps drawing step i to a child index.
        return layoutManager.computeChildDrawingOrder(this, childCount, i);
    }

    /**
     * 是否启用自定义子View绘制顺序
     */
    public boolean isDrawingOrderEnabled() {
        return isChildrenDrawingOrderEnabled();
    }

    @Override
    public View focusSearch(View focused, int direction) {
        return super.focusSearch(focused, direction);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * Contract a layout manager must meet to be used here; the view forwards its focus, key,
     * drawing and setting calls to these methods.
     */
    public static abstract class FocusLayoutManager extends RecyclerView.LayoutManager {

        public abstract void setFocusStayPosition2(int start, int end);

        public abstract void setMargins(int hMargin, int vMargin);

        public abstract void setScrollPositionListener2(FocusScrollListener listener);

        public abstract void setFocusLayoutStateListener2(FocusLayoutStateListener listener);

        public abstract void setFocusPadding(int left, int top, int right, int bottom);

        public abstract void setGravity2(int gravity);

        public abstract int getPendingScrollX2();

        public abstract int getPendingScrollY2();

        public abstract void handleKeyEvent(KeyEvent event);

        public abstract void drawFocus(Canvas c);

        public abstract boolean requestFocusInDescendants(RecyclerView parent, int direction, Rect previouslyFocusedRect);

        public abstract int computeChildDrawingOrder(RecyclerView parent, int childCount, int i);

    }

    protected FocusRecyclerView() {
        super(null);
    }
}
