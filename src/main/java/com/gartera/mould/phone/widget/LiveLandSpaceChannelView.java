/*
 * Landscape channel list that reports inactivity through a ten-second countdown on a main-looper
 * Handler. Each attach and each touch dispatched to it restarts the countdown. When it runs out,
 * the OnActionListener set through setNoControlListener receives onAction. Layout and list
 * behaviour come from BaseLiveChannelView with the live_phone_channel_view layout.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.gartera.sdk.phone.R;
import com.gartera.ui.listener.OnActionListener;

public class LiveLandSpaceChannelView extends BaseLiveChannelView implements Runnable {
    private Handler handler;
    private OnActionListener noControlListener;

    public LiveLandSpaceChannelView(Context context) {
        this(context, null);
    }

    public LiveLandSpaceChannelView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.live_phone_channel_view);
    }

    @Override
    protected void init(Context context, int channelViewLayoutId) {
        super.init(context, channelViewLayoutId);
    }

    public void setNoControlListener(OnActionListener noControlListener) {
        this.noControlListener = noControlListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initLists();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The handler is created on first use. Clearing all its callbacks first keeps a single
     * countdown pending.
     */
    public void initLists() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this, 10000);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        initLists();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void run() {
        // Without a listener the timeout does nothing, and nothing is re-armed until the next
        // touch or attach.
        if (noControlListener != null) {
            noControlListener.onAction();
            handler.removeCallbacksAndMessages(null);
        }
    }
}
