/*
 * Overlay that shows the brightness or volume level while the user drags on the player, hidden
 * until the first event. It subscribes to EventBus only while attached: each BrightnessVolumeEvent
 * makes it visible, passes the drag difference, its icon and text views to the
 * BrightnessVolumeController singleton, and restarts a one-second timer whose run() hides the
 * overlay again. A DragLayoutActionDownEvent asks the controller to save its state when a drag
 * begins. The context is cast to Activity for brightness changes and state saving.
 */
package com.gartera.mould.phone.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.bean.event.BrightnessVolumeEvent;
import com.gartera.bean.event.DragLayoutActionDownEvent;
import com.gartera.mould.phone.control.BrightnessVolumeController;
import com.gartera.sdk.phone.R;
import com.zalnotix.tvlayout.TvFrameLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Function：显示滑动出来的亮度和音量布局
 */

public class BrightnessVolumeView extends TvFrameLayout implements Runnable {
    private ImageView iconView;
    private TextView progressView;

    private Context context;

    public BrightnessVolumeView(Context context) {
        this(context, null);
    }

    public BrightnessVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.brightness_volume_view, this);

        iconView = (ImageView) findViewById(R.id.icon);
        progressView = (TextView) findViewById(R.id.progress);
        setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // Drops a pending hide so run() does not fire after the view is detached.
        removeCallbacks(this);
    }

    /**
     * PostThread delivers on the posting thread, so these view updates rely on the event being
     * posted from the main thread.
     */
    @Subscribe(threadMode = ThreadMode.PostThread)
    public void onEvent(BrightnessVolumeEvent event) {
        setVisibility(VISIBLE);
        if (event.isVolume()) {
            BrightnessVolumeController.getInstance().adjustVolume(
                    context, event.getDifference(), iconView, progressView,
                    R.drawable.live_volume, R.drawable.live_volume_close);
        } else {
            BrightnessVolumeController.getInstance().adjustBrightness(
                    (Activity) context, event.getDifference(), iconView,
                    R.drawable.live_brightness, progressView);
        }

        // Removing first keeps at most one pending hide, so the overlay disappears one second
        // after the last event, not after the first.
        removeCallbacks(this);
        postDelayed(this, 1000);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(DragLayoutActionDownEvent event) {
        BrightnessVolumeController.getInstance().saveState((Activity) context);
    }

    @Override
    public void run() {
        setVisibility(GONE);
    }
}
