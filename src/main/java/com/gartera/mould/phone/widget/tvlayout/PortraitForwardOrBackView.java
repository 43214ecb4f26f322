/*
 * Overlay that previews a seek driven by a vertical drag. setRange fixes the start position and
 * total length and derives a per-pixel scale, setForwardInfo shows the projected time with a
 * forward or rewind arrow, and seekBy posts the final position as a SeekEvent. Both use the same
 * start + dy × scale formula, clamped to 0..duration. The view is its own Runnable, and it hides
 * itself one second after the latest update.
 */
package com.gartera.mould.phone.widget.tvlayout;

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

public class PortraitForwardOrBackView extends TvLinearLayout implements Runnable {

    private ImageView statusIcon;
    private TextView currentTimeView;
    private TextView totalTimeView;

    private int startPosition;
    private int duration;
    /**
     * Time units per pixel of drag: the duration spread over the full screen height. It stays zero
     * until setRange runs, and then every drag maps to startPosition.
     */
    private float scale;

    public PortraitForwardOrBackView(Context context) {
        this(context, null);
    }

    public PortraitForwardOrBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        inflate(context, R.layout.portrait_forward_back_view, this);

        final int cornerRadius = (int) (30 * ScreenAdapter.scaleY);
        setBackground(RoundRectDrawableFactory.createRoundRect(cornerRadius,
                ContextCompat.getColor(getContext(), R.color.bg_black_80)));

        statusIcon = (ImageView) findViewById(R.id.status_icon);
        currentTimeView = (TextView) findViewById(R.id.current_time);
        totalTimeView = (TextView) findViewById(R.id.total_time);
    }

    public void setRange(int from, int total) {
        startPosition = from;
        duration = total;

        // Example: a duration of 1080000 over a screen height of 1080 gives 1000 per pixel, so a
        // 50-pixel drag moves 50000 forward.
        scale = duration / ScreenAdapter.screenHeight;

        Log.i("ForwardOrBackView", "------mScale:" + scale);
    }

    public void setForwardInfo(int dy) {
        Log.i("ForwardOrBackView", "------setForwardInfo--");
        setVisibility(VISIBLE);

        if (dy >= 0) {
            statusIcon.setImageResource(R.drawable.icon_forward);
        } else {
            statusIcon.setImageResource(R.drawable.icon_rewind);
        }

        totalTimeView.setText(TimeUtil.formatDuration(Math.max(0, duration)));
        // The result is capped at duration here and floored at 0 when formatted. For example,
        // start 10000 and dy -20 with scale 1000 yields -10000, which is shown as 0.
        int current = startPosition + (int) (dy * scale);
        current = Math.min(current, duration);
        currentTimeView.setText(TimeUtil.formatDuration(Math.max(0, current)));

        // Cancelling the pending hide first restarts the one-second timer, so repeated updates
        // during a drag keep the overlay visible.
        removeCallbacks(this);
        postDelayed(this, 1000);
    }

    public void seekBy(int dy) {
        int current = startPosition + (int) (dy * scale);
        current = Math.min(current, duration);
        // seekBy does not hide the overlay itself; the scheduled run does.
        EventBus.getDefault().post(new SeekEvent(Math.max(0, current)));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending hide so it cannot run after the view is detached.
        removeCallbacks(this);
    }

    @Override
    public void run() {
        setVisibility(GONE);
    }
}
