/*
 * Shows a seek preview while the user drags vertically over the player. setRange records the start
 * position and duration and derives a per-pixel scale. setForwardInfo takes the drag offset and
 * shows the direction icon and the target time, and seekBy turns the same offset into a SeekEvent
 * on the EventBus. setRange must run first, since both other methods read scale, startPosition and
 * duration. The view hides itself through its own Runnable one second after the last
 * setForwardInfo call.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.bean.event.SeekEvent;
import com.gartera.sdk.phone.R;
import com.gartera.ui.util.RoundRectDrawableFactory;
import com.gartera.util2.TimeUtil;
import com.zalnotix.tvlayout.ScreenAdapter;
import com.zalnotix.tvlayout.TvLinearLayout;

import de.greenrobot.event.EventBus;

/**
 * desc: 快进/快退视图
 */

public class ForwardOrBackView extends TvLinearLayout implements Runnable {
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView statusIcon;
    private int duration;
    /**
     * Duration units per pixel of screen height, set by setRange; until then it is zero, so every
     * drag offset maps to no movement.
     */
    private float scale;
    private int startPosition;

    public ForwardOrBackView(Context context) {
        this(context, null);
    }

    public ForwardOrBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.forward_back_view, this);
        setBackground(RoundRectDrawableFactory.createRoundRect((int) (43 * ScreenAdapter.scaleY), ContextCompat.getColor(getContext(), R.color.bg_black_80)));
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        currentTimeView = (TextView) findViewById(R.id.current_time);
        totalTimeView = (TextView) findViewById(R.id.total_time);
    }

    public void setRange(int startPosition, int duration) {
        this.startPosition = startPosition;
        this.duration = duration;
        // A drag across the full screen height spans the whole duration; e.g. a duration of 3600
        // over a screenHeight of 1200 gives 3 per pixel.
        scale = this.duration / ScreenAdapter.screenHeight;
        Log.i("ForwardOrBackView", "------mScale:" + scale);
    }

    public void setForwardInfo(int rawY) {
        Log.i("ForwardOrBackView", "------setForwardInfo--");
        setVisibility(VISIBLE);
        // A zero or positive offset shows the forward icon and a negative one the rewind icon.
        if (rawY >= 0) {
            statusIcon.setImageResource(R.drawable.icon_forward);
        } else {
            statusIcon.setImageResource(R.drawable.icon_rewind);
        }
        totalTimeView.setText(TimeUtil.formatDuration(Math.max(0, duration)));
        int forward = (int) (rawY * scale);
        // The target is capped at duration, and it is floored at zero only when shown. With
        // startPosition 1000, rawY 100 and scale 3 it is 1300.
        int newPosition = Math.min(startPosition + forward, duration);
        currentTimeView.setText(TimeUtil.formatDuration(Math.max(0, newPosition)));
        // Restarts the one-second hide timer, so the view stays up while drag updates keep
        // arriving.
        removeCallbacks(this);
        postDelayed(this, 1000);
    }

    public void seekBy(int rawY) {
        int forward = (int) (rawY * scale);
        // Uses the same mapping and clamping as setForwardInfo, so the posted seek matches the
        // time last shown.
        int newPosition = Math.min(startPosition + forward, duration);
        EventBus.getDefault().post(new SeekEvent(Math.max(0, newPosition)));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending hide so run does not fire on a detached view.
        removeCallbacks(this);
    }

    @Override
    public void run() {
        setVisibility(GONE);
    }
}
