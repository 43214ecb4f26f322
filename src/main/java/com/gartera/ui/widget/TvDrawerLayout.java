/*
 * Drawer layout that turns off left-edge swipes while the drawer is closed and turns them back on
 * once it is open. It does this by reading and writing the edge size of the left ViewDragHelper
 * through reflection. The constructor saves the original edge size and then sets it to 0. While
 * attached, the layout listens to its own drawer events, restoring the saved size on open and
 * zeroing it on close. Added children have their layout params passed through TvLayoutHelper
 * first.
 */
package com.gartera.ui.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalnotix.tvlayout.TvLayoutHelper;

import java.lang.reflect.Field;

public class TvDrawerLayout extends DrawerLayout implements DrawerLayout.DrawerListener {
    /**
     * Edge size read at construction; it stays 0 if reflection fails, and then restoreEdgeSize
     * does nothing.
     */
    private int savedEdgeSize;
    public TvDrawerLayout(Context context) {
        this(context, null);
    }

    public TvDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before the size is zeroed on the next line, or the saved value would be 0.
        captureEdgeSize();
        setDrawerLeftEdgeSize(this,0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here and removed on detach, so the edge size is toggled only while the layout
        // is attached.
        addDrawerListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeDrawerListener(this);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        TvLayoutHelper.applyLayoutParams(child, params);
        super.addView(child, index, params);
    }


    private void captureEdgeSize() {
        try {
            Field mLeftDragger = DrawerLayout.class.getDeclaredField("mLeftDragger");
            mLeftDragger.setAccessible(true);
            ViewDragHelper vdh = (ViewDragHelper) mLeftDragger.get(this);
            Field mEdgeSize = vdh.getClass().getDeclaredField("mEdgeSize");
            mEdgeSize.setAccessible(true);
            int edge = mEdgeSize.getInt(vdh);
            savedEdgeSize = edge;
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    private void restoreEdgeSize() {
        if (savedEdgeSize > 0) {
            setDrawerLeftEdgeSize(this,savedEdgeSize);
        }
    }

    /**
     * Writes the given value as-is into the dragger's edge size field of the passed layout; any
     * reflection failure is swallowed and leaves the size unchanged.
     */
    public void setDrawerLeftEdgeSize(DrawerLayout drawerLayout, int displayWidthPercentage) {
        try {
            Field mLeftDragger = DrawerLayout.class.getDeclaredField("mLeftDragger");
            mLeftDragger.setAccessible(true);
            ViewDragHelper vdh = (ViewDragHelper) mLeftDragger.get(drawerLayout);
            Field mEdgeSize = vdh.getClass().getDeclaredField("mEdgeSize");
            mEdgeSize.setAccessible(true);
            mEdgeSize.setInt(vdh, displayWidthPercentage);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Only reopens the edge if a positive size was captured.
        restoreEdgeSize();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        setDrawerLeftEdgeSize(this,0);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
