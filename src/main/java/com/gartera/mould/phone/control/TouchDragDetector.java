/*
 * Turns a touch stream into PlayerEventListener calls. ACTION_DOWN records the start point and
 * posts DragLayoutActionDownEvent, and each MOVE and UP compares the current point with that
 * start. A displacement over 20 px on either axis counts as a drag: vertical when |deltaY| is
 * larger, horizontal otherwise. Smaller ones are sent on by whether x lies left or right of half
 * the screen width. Nothing happens without a listener, and onTouch always returns false.
 */
package com.gartera.mould.phone.control;

import android.view.MotionEvent;

import com.gartera.bean.event.DragLayoutActionDownEvent;
import com.gartera.player.PlayerEventListener;
import com.zalnotix.tvlayout.ScreenAdapter;

import de.greenrobot.event.EventBus;

/**
 * 拖拽监测
 */

public class TouchDragDetector {

    /**
     * These fields keep the start point between calls, so an UP or MOVE with no DOWN before it
     * measures from the last recorded start.
     */
    int downX;
    int downY;
    int currentX;
    int currentY;
    private PlayerEventListener listener;

    public boolean onTouch(MotionEvent event) {
        if(listener == null) {
            return false;
        }
        int action = event.getAction();
        if(MotionEvent.ACTION_DOWN == action) {
            EventBus.getDefault().post(new DragLayoutActionDownEvent());
            downX = (int) event.getX();
            downY = (int) event.getY();
        } else if(MotionEvent.ACTION_UP == action) {
            currentX = (int) event.getX();
            currentY = (int) event.getY();
            int deltaX = currentX - downX;
            int deltaY = currentY - downY;
            // Example: deltaX 15 and deltaY 30 is a drag (30 > 20) and vertical (15 < 30), while
            // deltaX 10 and deltaY -5 falls to the short-touch branch.
            if(Math.abs(deltaX) > 20 || Math.abs(deltaY) > 20) {
                if(Math.abs(deltaX) < Math.abs(deltaY)) {
                    // The first argument compares currentX with half of
                    // ScreenAdapter.screenHeight; the second is true for a downward swipe.
                    listener.onFullScreenChanged(currentX > ScreenAdapter.screenHeight / 2, deltaY > 0);
                } else {
                    listener.onPlayStateChanged(deltaX > 0, deltaX);
                }
            } else {
                // A short touch on release also calls onPlayStopped before the side-based call.
                listener.onPlayStopped();
                if(currentX < ScreenAdapter.screenWidth / 2) {
                    listener.onChannelChanged(currentX, currentY);
                } else {
                    listener.onPositionChanged(currentX, currentY);
                }
            }
        } else if(MotionEvent.ACTION_MOVE == action) {
            currentX = (int) event.getX();
            currentY = (int) event.getY();
            int deltaX = currentX - downX;
            int deltaY = currentY - downY;
            if(Math.abs(deltaX) > 20 || Math.abs(deltaY) > 20) {
                if(Math.abs(deltaX) < Math.abs(deltaY)) {
                    listener.onBufferingChanged(currentX > ScreenAdapter.screenHeight / 2, deltaY);
                } else {
                    listener.onError(deltaX);
                }
            } else {
                if(currentX < ScreenAdapter.screenWidth / 2) {
                    listener.onChannelChanged(currentX, currentY);
                } else {
                    listener.onPositionChanged(currentX, currentY);
                }
            }
        }
        return false;
    }

    public void setListener(PlayerEventListener listener) {
        this.listener = listener;
    }
}
