/*
 * A player control overlay with a top bar (back, search, episode selection, lock, title, clock,
 * battery) and a bottom bar (play state, progress, times). Showing it slides both bars in. It
 * hides itself 6 s after the last show or touch, with a slide-out whose end is handled in
 * onAnimationEnd. A lock flag keeps the bars hidden and ignores every button except the lock. User
 * actions are not handled here but posted to the default EventBus. While attached, a broadcast
 * receiver keeps the clock and battery views current.
 */
package com.gartera.mould.phone.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartera.config.LanguageManager;
import com.gartera.bean.event.BackEvent;
import com.gartera.bean.event.ChangePlayStatus;
import com.gartera.bean.event.ShowSelectEpisodeEvent;
import com.gartera.util2.TimeUtil;
import com.gartera.sdk.phone.R;
import com.gartera.ui.util.ScreenScaler;
import com.zalnotix.tvlayout.TvFrameLayout;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.TimeZone;

public class VideoPlayControlView extends TvFrameLayout implements View.OnClickListener, Animation.AnimationListener, Runnable {

    private ImageView backButton;
    private ImageView searchButton;
    private TextView selectEpisodeView;
    private ElectricityView electricityView;

    private RelativeLayout topLayout;
    private View bottomLayout;

    private TextView channelNameView;
    private TextView channelInfoView;
    private TextView timeView;
    private ImageView playStatusView;
    private ProgressView progressView;
    private TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * The same context is used to register and unregister the receiver, and to load the
     * animations.
     */
    private Context context;
    private BroadcastReceiver systemReceiver;
    private IntentFilter intentFilter;
    private ImageView lockView;
    private boolean locked;
    /**
     * When this is true, the end of the slide-out hides only the two bars and leaves this view
     * visible; when false, the whole view goes GONE.
     */
    private boolean pendingHide;

    public VideoPlayControlView(Context context) {
        this(context, null);
    }

    public VideoPlayControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LanguageManager.getInstance().initLanguage();
        this.context = context;
        inflate(context, R.layout.play_video_control_layout, this);
        backButton = (ImageView) findViewById(R.id.back);
        searchButton = (ImageView) findViewById(R.id.search);
        selectEpisodeView = (TextView) findViewById(R.id.select_episode);
        progressView = (ProgressView) findViewById(R.id.progress);
        electricityView = (ElectricityView) findViewById(R.id.electricity);
        channelNameView = (TextView) findViewById(R.id.channel_name);
        channelInfoView = (TextView) findViewById(R.id.channel_info);
        timeView = (TextView) findViewById(R.id.time);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        lockView = (ImageView) findViewById(R.id.lock_menu);
        playStatusView = (ImageView) findViewById(R.id.play_status);
        currentTimeView = (TextView) findViewById(R.id.current_time);
        totalTimeView = (TextView) findViewById(R.id.total_time);
        channelNameView.setSingleLine(true);
        channelNameView.setSelected(true);
        channelNameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // The marquee scrolls only because the text is single-line and selected. The width is
        // capped at 600 units scaled for the screen.
        channelNameView.setMaxWidth(ScreenScaler.getInstance().scaleWidth(600));
        playStatusView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        lockView.setOnClickListener(this);
        selectEpisodeView.setOnClickListener(this);

        // A single receiver serves both needs: a battery intent updates the battery view, and any
        // other action in the filter refreshes the clock.
        systemReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    updateBattery(intent);
                } else {
                    updateTime();
                }
            }
        };
        // ACTION_TIME_TICK is sent only to receivers registered in code, which is why this filter
        // is registered at runtime rather than declared.
        intentFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level at once. The
        // clock is refreshed here because ticks arrive only on minute boundaries.
        context.registerReceiver(systemReceiver, intentFilter);
        updateTime();
    }

    public boolean isLocked() {
        return locked;
    }

    public void setIsNeedEpisode(boolean isNeed) {
        if (isNeed) {
            selectEpisodeView.setVisibility(VISIBLE);
        } else {
            selectEpisodeView.setVisibility(GONE);

        }
    }

    /**
     * Showing restarts the hide timer in both branches. When locked, the bars stay GONE and only
     * this view becomes visible. Hiding animates only when both bars are shown; isShown also needs
     * every ancestor to be visible, and if not, the view goes GONE at once with no animation.
     */
    public void setControlsVisible(boolean visible) {
        if (visible) {
            if (!locked) {
                topLayout.setVisibility(VISIBLE);
                bottomLayout.setVisibility(VISIBLE);
                Animation topAnimation = AnimationUtils.loadAnimation(context, R.anim.live_top_popup_in);
                // fillAfter keeps the bars at the animation's end position instead of snapping
                // back.
                topAnimation.setFillAfter(true);
                topLayout.startAnimation(topAnimation);
                Animation bottomAnimation = AnimationUtils.loadAnimation(context, R.anim.live_bottom_popup_in);
                bottomAnimation.setFillAfter(true);
                bottomLayout.startAnimation(bottomAnimation);
            } else {
                topLayout.setVisibility(GONE);
                bottomLayout.setVisibility(GONE);
            }
            setVisibility(VISIBLE);
            scheduleHide();
        } else {
            if (topLayout.isShown() && bottomLayout.isShown()) {
                Animation top = AnimationUtils.loadAnimation(context, R.anim.live_top_popup_out);
                top.setFillAfter(true);
                topLayout.startAnimation(top);
                Animation bottom = AnimationUtils.loadAnimation(context, R.anim.live_bottom_popup_out);
                bottom.setFillAfter(true);
                bottomLayout.startAnimation(bottom);
                // Only the bottom animation reports its end, and onAnimationEnd then deals with
                // both bars.
                bottom.setAnimationListener(this);
            } else {
                setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing this as a callback cancels a pending auto-hide, so run cannot fire on a
        // detached view.
        removeCallbacks(this);
        try {
            context.unregisterReceiver(systemReceiver);
        } catch (Exception e) {
            // receiver may already be unregistered
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch passing through the overlay, including touches on child buttons, pushes the
        // hide back by 6 s. Returning the superclass result means touches are not taken from the
        // children.
        scheduleHide();
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The battery level is a whole percentage, level × 100 / scale with integer division; for
     * example, level 45 and scale 50 give 90, and 1 of 3 gives 33. Missing extras default to 0 and
     * 100.
     */
    private void updateBattery(Intent intent) {
        int level = intent.getIntExtra("level", 0);
        int scale = intent.getIntExtra("scale", 100);
        electricityView.setProgress(level * 100 / scale);
    }

    /**
     * Only the minute is zero-padded, so 9:05 shows as "9:05" and 14:30 as "14:30", on a 24-hour
     * clock in the default time zone.
     */
    private void updateTime() {
        if (timeView != null) {
            Calendar c = Calendar.getInstance(TimeZone.getDefault());
            int minute = c.get(Calendar.MINUTE);
            StringBuilder minuteStr = new StringBuilder();
            minuteStr.append(minute);
            if (minute < 10) {
                minuteStr.insert(0, '0');
            }
            timeView.setText(c.get(Calendar.HOUR_OF_DAY) + ":" + minuteStr.toString());
        }
    }

    public void setVideoInfo(String channelName, String info) {
        channelNameView.setText(channelName);
        channelInfoView.setText(info);
    }

    public void setIsPlaying(boolean isPlaying) {
        if (isPlaying) {
            playStatusView.setImageResource(R.drawable.status_stop);
        } else {
            playStatusView.setImageResource(R.drawable.status_play);
        }
    }

    /**
     * A max of -1 keeps the progress view's current max and updates only the position and current
     * time; any other value replaces the max too. Both numbers are in whatever unit
     * TimeUtil.formatDuration expects.
     */
    public void updatePlayProgress(int current, int max) {
        if (max == -1) {
            progressView.setProgress(current, progressView.getMax());
            currentTimeView.setText(TimeUtil.formatDuration(current));
            totalTimeView.setText(TimeUtil.formatDuration(progressView.getMax()));
        } else {
            progressView.setProgress(current, max);
            currentTimeView.setText(TimeUtil.formatDuration(current));
            totalTimeView.setText(TimeUtil.formatDuration(max));
        }
    }

    /**
     * Removing before posting keeps at most one hide pending, so the 6 s always counts from the
     * latest call.
     */
    private void scheduleHide() {
        removeCallbacks(this);
        postDelayed(this, 6000);
    }

    /**
     * While locked, only the lock view responds. Locking sets pendingHide before hiding, so the
     * slide-out leaves the overlay visible with no bars. The tap has already restarted the timer
     * in onInterceptTouchEvent, so about 6 s later run hides the whole view. Unlocking clears
     * pendingHide and slides the bars back in.
     */
    @Override
    public void onClick(View v) {
        if (backButton == v && !locked) {
            EventBus.getDefault().post(new BackEvent());
        } else if (v == lockView) {
            locked = !locked;
            if (locked) {
                lockView.setImageResource(R.drawable.vod_play_lock);
                pendingHide = true;
                setControlsVisible(false);
            } else {
                lockView.setImageResource(R.drawable.vod_play_unlock);
                pendingHide = false;
                setControlsVisible(true);
            }
        } else if (v == selectEpisodeView && !locked) {
            // The controls are hidden before the event is posted, so the episode panel does not
            // open over the bars.
            setControlsVisible(false);
            EventBus.getDefault().post(new ShowSelectEpisodeEvent());
        } else if (v == playStatusView && !locked) {
            EventBus.getDefault().post(new ChangePlayStatus());
        } else if (v == searchButton && !locked) {

        }
    }

    public int getMax() {
        return progressView.getMax();
    }

    /**
     * The auto-hide timer runs this. Clearing pendingHide first makes the slide-out end with the
     * whole view GONE. If the bars are already hidden, as after locking, setControlsVisible hides
     * the view at once.
     */
    @Override
    public void run() {
        pendingHide = false;
        setControlsVisible(false);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Only slide-outs set this listener, so this runs only after a hide. In the full-hide branch,
     * the pending timer is cancelled because the view is already gone.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (pendingHide) {
            topLayout.setVisibility(GONE);
            bottomLayout.setVisibility(GONE);
        } else {
            removeCallbacks(this);
            setVisibility(GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
