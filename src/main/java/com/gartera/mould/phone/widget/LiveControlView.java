/*
 * Overlay of playback controls for live channels, made of a top and a bottom bar. They hold back,
 * search, lock and, on pads, personal buttons, plus channel name, programme info, a clock and a
 * battery meter. showControls(true) slides both bars in and starts a six-second hide timer that
 * touches restart. When the timer fires, run calls showControls(false), and onAnimationEnd then
 * hides the whole view. The lock button toggles locked, which ignores back and search and hides
 * only the bars. A receiver registered while attached keeps the clock and battery meter current.
 */
package com.gartera.mould.phone.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartera.bean.event.BackEvent;
import com.gartera.bean.event.ShowNumberChannelEvent;
import com.gartera.bean.event.tv.PhoneTvPersonalEvent;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.config.AppConfig;
import com.gartera.config.LanguageManager;
import com.gartera.sdk.phone.R;
import com.gartera.ui.listener.OnActionListener;
import com.gartera.util2.EpgNowLoader;
import com.zalnotix.tvlayout.TvFrameLayout;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 直播播放控制页面
 */

public class LiveControlView extends TvFrameLayout implements View.OnClickListener, Animation.AnimationListener, Runnable {

    private Context context;
    private ImageView backButton;
    private ImageView searchButton;
    private ImageView settingButton;
    private ImageView lockButton;
    private ImageView personalButton;
    private ElectricityView electricityView;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private TextView channelNameView;
    private TextView channelInfoView;
    private TextView timeView;
    private BroadcastReceiver systemReceiver;
    private IntentFilter intentFilter;
    private OnActionListener noControlListener;

    /**
     * Toggled by the lock button. While true, back and search clicks are ignored and
     * showControls(true) keeps both bars gone.
     */
    private boolean locked;
    /**
     * Tells onAnimationEnd whether a hide came from locking (hide only the bars) or from the timer
     * (hide the whole view).
     */
    private boolean pendingHide;

    public LiveControlView(Context context) {
        this(context, null);
    }

    public LiveControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setNoControlListener(OnActionListener noControlListener) {
        this.noControlListener = noControlListener;
    }

    public boolean isLocked() {
        return locked;
    }

    private void initView(Context context) {
        LanguageManager.getInstance().initLanguage();
        this.context = context;
        inflate(context, R.layout.live_control_layout, this);
        backButton = (ImageView) findViewById(R.id.back);
        searchButton = (ImageView) findViewById(R.id.search);
        settingButton = (ImageView) findViewById(R.id.setting);
        personalButton = (ImageView) findViewById(R.id.live_control_layout_personal);
        electricityView = (ElectricityView) findViewById(R.id.electricity);
        channelNameView = (TextView) findViewById(R.id.channel_name);
        channelInfoView = (TextView) findViewById(R.id.channel_info);
        timeView = (TextView) findViewById(R.id.time);
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        lockButton = (ImageView) findViewById(R.id.lock_menu);

        backButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // The personal button is shown and wired only on pads; elsewhere it is gone and gets no
        // click listener.
        if (AppConfig.getInstance().isPad()) {
            personalButton.setVisibility(VISIBLE);
            personalButton.setOnClickListener(this);
        } else {
            personalButton.setVisibility(GONE);
        }

        // One receiver serves all four actions; anything other than a battery change refreshes the
        // clock.
        systemReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    updateBattery(intent);
                } else {
                    updateTime();
                }
            }
        };
        // ACTION_TIME_TICK arrives each minute to keep the clock current. ACTION_BATTERY_CHANGED
        // is sticky, so the current level is delivered as soon as the receiver registers.
        intentFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attachment and is undone in onDetachedFromWindow. updateTime runs
        // at once because the first tick can be up to a minute away.
        context.registerReceiver(systemReceiver, intentFilter);
        updateTime();
    }

    /**
     * true shows the controls and false starts hiding them; both the hide timer and the lock
     * button call this.
     */
    public void showControls(boolean auto) {
        if (auto) {
            if (!locked) {
                topLayout.setVisibility(VISIBLE);
                bottomLayout.setVisibility(VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.live_top_popup_in);
                // setFillAfter keeps each bar at its animation's final position once the animation
                // ends.
                animation.setFillAfter(true);
                topLayout.startAnimation(animation);
                Animation bottomAnimation = AnimationUtils.loadAnimation(context, R.anim.live_bottom_popup_in);
                bottomAnimation.setFillAfter(true);
                bottomLayout.startAnimation(bottomAnimation);
            } else {
                topLayout.setVisibility(GONE);
                bottomLayout.setVisibility(GONE);
            }
            setVisibility(VISIBLE);
            resetHideTimer();
        } else {
            // The hide animates only when both bars are on screen. Otherwise, e.g. when locked,
            // the whole view goes at once with no animation.
            if (topLayout.isShown() && bottomLayout.isShown()) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.live_top_popup_out);
                animation.setFillAfter(true);
                topLayout.startAnimation(animation);

                Animation bottomAnimation = AnimationUtils.loadAnimation(context, R.anim.live_bottom_popup_out);
                bottomAnimation.setFillAfter(true);
                bottomLayout.startAnimation(bottomAnimation);

                // Only the bottom animation has the listener, so onAnimationEnd runs once per
                // animated hide.
                bottomAnimation.setAnimationListener(this);
            } else {
                setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(this);
        // unregisterReceiver throws when the receiver is not registered; any exception here is
        // swallowed.
        try {
            context.unregisterReceiver(systemReceiver);
        } catch (Exception e) {

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch handled by the overlay restarts the six-second hide timer.
        resetHideTimer();
        return super.onTouchEvent(event);
    }

    private void updateBattery(Intent intent) {
        int level = intent.getIntExtra("level", 0);
        int scale = intent.getIntExtra("scale", 100);
        // Gives the level as a percentage of scale; e.g. level 45 of scale 50 gives 90, and
        // integer division drops any fraction.
        int progress = level * 100 / scale;
        electricityView.setProgress(progress);
    }

    private void updateTime() {
        if (timeView != null) {
            Calendar c = Calendar.getInstance(TimeZone.getDefault());
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Minutes are zero-padded but hours are not, so the clock reads 9:05 rather than
            // 09:05.
            String minuteString = minute + "";
            if (minute < 10) {
                minuteString = "0" + minute;
            }
            timeView.setText(hour + ":" + minuteString);
        }
    }

    public void setChannel(TvChannelBean tvChannel) {
        if (tvChannel != null) {
            channelNameView.setText(tvChannel.getName());
            // EpgNowLoader fills channelInfoView with the current programme; a null channel leaves
            // both text views as they were.
            EpgNowLoader.getInstance().load(tvChannel.getId(), channelInfoView);
        }
    }

    private void resetHideTimer() {
        // Removing first keeps one hide pending at a time, so each call moves the deadline to six
        // seconds from now.
        removeCallbacks(this);
        postDelayed(this, 6 * 1000);
    }

    @Override
    public void onClick(View v) {
        if (backButton == v && !locked) {
            EventBus.getDefault().post(new BackEvent());
        } else if (v == lockButton) {
            // Locking hides the bars but leaves the view visible. Unlocking clears pendingHide and
            // shows the bars again with a fresh timer.
            locked = !locked;
            if (locked) {
                lockButton.setImageResource(R.drawable.vod_play_lock);
                // 隐藏页面
                pendingHide = true;
                showControls(false);
            } else {
                lockButton.setImageResource(R.drawable.vod_play_unlock);
                pendingHide = false;
                showControls(true);
            }
        } else if (v == searchButton && !locked) {
            // 跳转频道号搜索界面
            EventBus.getDefault().post(new ShowNumberChannelEvent());
        } else if (v == personalButton) {
            EventBus.getDefault().post(new PhoneTvPersonalEvent());
        }
    }

    @Override
    public void run() {
        // Clearing pendingHide makes this hide end with the whole view gone, even while locked; a
        // locked overlay with its bars already gone is hidden at once.
        pendingHide = false;
        // 隐藏界面
        showControls(false);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A lock-triggered hide removes only the bars. A timer hide cancels any pending run and
        // hides the view.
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
