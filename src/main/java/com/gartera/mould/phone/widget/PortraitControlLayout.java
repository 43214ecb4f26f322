/*
 * Builds a portrait playback bar with a play/stop icon, the elapsed time, a ProgressView and the
 * total time. A tap on the icon does not touch a player; it posts a ChangePlayStatus event on the
 * default EventBus. The owner pushes state back in through setIsPlaying and updateProgress. Only
 * the two-argument constructor inflates the layout and looks up the child views.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.bean.event.ChangePlayStatus;
import com.gartera.sdk.phone.R;
import com.gartera.util2.TimeUtil;
import com.zalnotix.tvlayout.TvLinearLayout;

import de.greenrobot.event.EventBus;

public class PortraitControlLayout extends TvLinearLayout {
    private ImageView playStatusView;
    private TextView currentTimeView;
    private ProgressView progressView;
    private TextView totalTimeView;

    public PortraitControlLayout(Context context) {
        super(context);
    }

    public PortraitControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.portrait_control_layout, this);

        playStatusView = (ImageView) findViewById(R.id.portrait_play_status);
        currentTimeView = (TextView) findViewById(R.id.portrait_current_time);
        progressView = (ProgressView) findViewById(R.id.portrait_progress);
        totalTimeView = (TextView) findViewById(R.id.portrait_total_time);
        playStatusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ChangePlayStatus());
            }
        });

    }

    public void setIsPlaying(boolean isPlay) {
        if (isPlay) {
            // While playing, the icon shows the stop image, that is, the action a tap would
            // request.
            playStatusView.setImageResource(R.drawable.status_stop);
        } else {
            playStatusView.setImageResource(R.drawable.status_play);
        }
    }


    public int getMax() {
        return progressView.getMax();
    }

    public int getCurrent() {
        return progressView.getProgress();
    }


    public void updateProgress(int current, int duration) {
        // A duration of -1 keeps the bar's current maximum. For example, updateProgress(300, -1)
        // with a maximum of 600 moves to 300 and still shows 600 as the total.
        if (duration == -1) {
            // ProgressView ignores setProgress while the user drags, but both time labels below
            // still update.
            progressView.setProgress(current, progressView.getMax());
            currentTimeView.setText(TimeUtil.formatDuration(current));
            totalTimeView.setText(TimeUtil.formatDuration(progressView.getMax()));
        } else {
            progressView.setProgress(current, duration);
            currentTimeView.setText(TimeUtil.formatDuration(current));
            totalTimeView.setText(TimeUtil.formatDuration(duration));
        }

    }
}
