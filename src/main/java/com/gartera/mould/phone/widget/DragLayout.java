/*
 * Linear layout that passes every touch event it receives to a TouchDragDetector, which reports
 * gestures to the PlayerEventListener set through setOnEventListener.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.gartera.mould.phone.control.TouchDragDetector;
import com.gartera.player.PlayerEventListener;
import com.zalnotix.tvlayout.TvLinearLayout;

public class DragLayout extends TvLinearLayout {
    private TouchDragDetector touchHandler;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.touchHandler = new TouchDragDetector();
    }

    public void setOnEventListener(PlayerEventListener listener) {
        touchHandler.setListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchHandler.onTouch(event);
        // Returning true claims the gesture, so the MOVE and UP events after a DOWN keep arriving
        // here.
        return true;
    }
}
