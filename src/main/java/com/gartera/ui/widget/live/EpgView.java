/*
 * Shows a live TV channel's info banner: number, name, logo, status icons, the current and next
 * program from today's EPG, a clock and date, and a looping loading bar. setChannel fills the
 * channel fields, then either loads today's cached EPG through EpgManager or requests it. When an
 * EpgVodUpdateEvent for that request is delivered, onEvent loads the data. Both paths reach
 * showEpgData through EpgDataCallback. A one-second timer runs only while the view is set VISIBLE;
 * it refreshes the clock and reloads the EPG once the stored program end time has passed.
 */
package com.gartera.ui.widget.live;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordara.base.utils.MainThreadScheduler;
import com.gartera.bean.event.EpgVodUpdateEvent;
import com.gartera.bean.response.EpgData;
import com.gartera.bean.response.bean.EpgPrograms;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.config.AppConfig;
import com.gartera.config.PlayConfig;
import com.gartera.data.epg.EpgManager;
import com.gartera.util.DateUtils;
import com.gartera.util2.ImageUtil;
import com.gartera.sdk.R;
import com.gartera.ui.view.century.CenturyTextView;
import com.zalnotix.tvlayout.TvLinearLayout;
import com.zalnotix.tvlayout.TvRelativeLayout;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EpgView extends TvRelativeLayout {
    private Context context;

    private TvLinearLayout nowLayout;
    private TvLinearLayout laterLayout;
    private TextView channelName;
    private CenturyTextView nowText;
    private CenturyTextView laterText;
    private TextView channelInfoText;
    private TextView channelNumber;
    private ImageView channelLogo;
    private ImageView timeShiftIcon;
    private ImageView lockIcon;
    private ImageView favoriteIcon;
    private ImageView timeShiftLeft;
    private ImageView timeShiftRight;
    private TextView timeShiftText;

    private TvChannelBean channel;
    /**
     * Id of the channel last passed to setChannel, kept so the logo is reloaded only when the
     * channel actually changes.
     */
    private int channelId;
    private ProgressBar progressBar;
    private CenturyTextView downloadProgressText;
    private ValueAnimator progressAnimator;
    /**
     * Gates the animator's update listener, so frames delivered after stopProgress no longer move
     * the bar.
     */
    private boolean animating = false;

    private CenturyTextView timeText;
    private CenturyTextView dateText;

    private ActiveTimer timer;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateFormat;
    /**
     * End time of the program showEpgData last found playing. Until one is found it keeps its
     * earlier value (0 at first), so each timer tick reloads the EPG.
     */
    private long programEndTime;

    public EpgView(Context context) {
        this(context, null);
    }

    public EpgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The timer is created after initView, so initView never touches it.
     */
    public EpgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
        timer = new ActiveTimer();
    }

    protected void initView(final Context context) {
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // Pattern gives the abbreviated weekday, abbreviated month, day of month and year,
        // separated by tab characters, in the device locale.
        dateFormat = new SimpleDateFormat("EE\tMMM\t dd\tyyyy", Locale.getDefault());
        this.context = context;
        // The layout is attached to this view, so the later lookups on this and on the returned
        // view find the same children.
        View view = inflate(context, R.layout.layout_tv_channel_info, this);
        channelNumber = (TextView) view.findViewById(R.id.epg_channel_number_num);
        channelInfoText = (TextView) view.findViewById(R.id.epg_channel_number_info_text);
        channelName = (TextView) view.findViewById(R.id.layout_epg_view_name);
        channelLogo = (ImageView) view.findViewById(R.id.layout_epg_view_image);
        nowText = (CenturyTextView) view.findViewById(R.id.layout_epg_now_text);
        laterText = (CenturyTextView) view.findViewById(R.id.layout_epg_later_text);
        channelName.setSingleLine(true);
        laterText.setSingleLine(true);
        nowText.setSingleLine(true);
        nowLayout = (TvLinearLayout) view.findViewById(R.id.layout_epg_now_layout);
        laterLayout = (TvLinearLayout) view.findViewById(R.id.layout_epg_later_layout);
        nowText.setText(R.string.tv_epg_now_name_default);
        // The "later" row stays hidden until EPG data yields an upcoming program.
        laterLayout.setVisibility(INVISIBLE);
        timeShiftIcon = (ImageView) view.findViewById(R.id.channelTimeShift);
        lockIcon = (ImageView) view.findViewById(R.id.channelLock);
        favoriteIcon = (ImageView) view.findViewById(R.id.ivChannelCollect);
        timeShiftLeft = (ImageView) view.findViewById(R.id.epv_view_time_shift_left);
        timeShiftRight = (ImageView) view.findViewById(R.id.epv_view_time_shift_right);
        timeShiftText = (TextView) view.findViewById(R.id.epv_view_time_shift_text);
        downloadProgressText = (CenturyTextView) findViewById(R.id.layout_epg_view_download_progress);
        timeText = (CenturyTextView) findViewById(R.id.layout_epg_view_time);
        dateText = (CenturyTextView) findViewById(R.id.layout_epg_view_date);
        progressBar = (ProgressBar) view.findViewById(R.id.layout_epg_progress);
        // Time-shift hints are hidden when the app is in free mode or live time shift is turned
        // off in play config.
        if (AppConfig.getInstance().isFree() || !PlayConfig.getInstance().isLiveTimeShift()) {
            timeShiftLeft.setVisibility(View.GONE);
            timeShiftRight.setVisibility(View.GONE);
            timeShiftText.setVisibility(View.GONE);
        }
        // Fills the clock at once instead of waiting for the first timer tick.
        updateTime();
    }

    public void setChannel(TvChannelBean channel) {
        // A null channel is ignored and the current display is left unchanged.
        if (channel == null) return;
        if (channelId != channel.getId())
            ImageUtil.loadImage(context, channel.getLogo(), channelLogo);
        channelId = channel.getId();
        channelNumber.setText(String.valueOf(channel.getNum()));
        channelName.setText(channel.getName());
        this.channel = channel;

        if (channel.isTimeShift()) {
            timeShiftIcon.setImageResource(R.drawable.channel_info_time_focus);
            timeShiftIcon.setVisibility(VISIBLE);
        } else {
            timeShiftIcon.setVisibility(GONE);
        }

        if (channel.isFav()) {
            favoriteIcon.setVisibility(VISIBLE);
        } else {
            favoriteIcon.setVisibility(GONE);
        }

        if (channel.isHaveLock()) {
            lockIcon.setVisibility(VISIBLE);
        } else {
            lockIcon.setVisibility(GONE);
        }

        // EPG is keyed by channel id plus today's date string, the same key onEvent and the timer
        // use.
        String date = DateUtils.getTodayDate();
        EpgManager manager = EpgManager.getInstance();
        boolean hasEpg = manager.hasVodEpg(this.channel.getId(), date);
        logDebug("isHasEpg:" + hasEpg);
        if (hasEpg) {
            EpgManager.getInstance().loadVodEpg(this.channel.getId(), date, new EpgDataCallback());
        } else {
            // With no cached EPG, the banner is reset to the default text and a request is issued.
            // The data arrives later through onEvent, not through a callback here.
            nowText.setText(R.string.tv_epg_now_name_default);
            laterLayout.setVisibility(INVISIBLE);
            manager.requestVodEpg(this.channel.getId(), date);
        }
    }

    private void updateTime() {
        Date date = new Date();
        timeText.setText(timeFormat.format(date));
        dateText.setText(dateFormat.format(date));
    }

    /**
     * The scan expects programs ordered by start time, because it stops at the first program that
     * has not started. For example, with 10:00–11:00, 11:00–12:00 and 12:00–13:00 at 11:30, the
     * first is skipped, the second becomes "now" and index 2 becomes "later". At exactly 10:00
     * nothing is playing, so "now" falls back to the default and the first program is "later".
     */
    private void showEpgData(EpgData data) {
        if (data != null) {
            String now = null;
            String later = null;
            List<EpgPrograms> programs = data.getPrograms();
            if (programs != null) {
                long currentTime = System.currentTimeMillis();
                // "later" is the program after the current one, or the first upcoming one if none is playing
                int laterPosition = -1;
                for (int i = 0; i < programs.size(); i++) {
                    EpgPrograms program = programs.get(i);
                    long startTime = program.getBeginTime();
                    long endTime = program.getEndTime();
                    // Start is exclusive and end inclusive, so a program counts as playing only
                    // after its begin time.
                    if (currentTime > startTime && currentTime <= endTime) {
                        laterPosition = i + 1;
                        // Saved for ActiveTimer, which reloads the EPG once this moment passes.
                        this.programEndTime = endTime;
                        now = program.getName();
                        break;
                    } else if (currentTime > program.getBeginTime()) {
                        continue;
                    } else {
                        laterPosition = i;
                        break;
                    }
                }
                // -1 means every program has started without one playing. The size check covers a
                // playing program that is the last in the list.
                if (laterPosition != -1 && laterPosition < programs.size()) {
                    later = programs.get(laterPosition).getName();
                }
            }
            if (now != null) {
                nowLayout.setVisibility(VISIBLE);
                nowText.setText(now);
            } else {
                nowText.setText(R.string.tv_epg_now_name_default);
            }
            if (later != null) {
                laterLayout.setVisibility(VISIBLE);
                laterText.setText(later);
            } else {
                laterLayout.setVisibility(INVISIBLE);
            }
        } else {
            // Null data keeps the default text and hides the "later" row.
            Log.e("EpgView", "epgList is null");
            nowText.setText(R.string.tv_epg_now_name_default);
            laterLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Each call builds a new animator that counts 0 to 100 over two seconds and restarts without
     * end, acting as an indeterminate loader.
     */
    public void startProgress() {
        animating = true;
        progressAnimator = ValueAnimator.ofInt(0, 100);
        progressAnimator.setTarget(progressBar);
        progressAnimator.setDuration(2000);
        progressAnimator.setRepeatMode(ValueAnimator.RESTART);
        progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animating) {
                    int curProgress = (Integer) animation.getAnimatedValue();
                    progressBar.setProgress(curProgress);
                }
            }
        });
        progressAnimator.start();
        downloadProgressText.setVisibility(VISIBLE);
    }

    /**
     * Must follow startProgress, because progressAnimator is assigned only there. Resetting the
     * bar to 0 clears the last animated value.
     */
    public void stopProgress() {
        animating = false;
        progressAnimator.cancel();
        progressBar.setProgress(0);
        downloadProgressText.setVisibility(GONE);
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Handled on the main thread. Ignores events for another channel, failed requests and data for
     * a date other than today.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EpgVodUpdateEvent event) {
        if (channel != null && channel.getId() == event.channelId) {
            if (event.result) {
                String date = DateUtils.getTodayDate();
                // Guards against a reply to a request made before midnight for the previous day's
                // key.
                if (!date.equals(event.date)) {
                    return;
                }
                EpgManager.getInstance().loadVodEpg(channel.getId(), date, new EpgDataCallback());
            }
        }
    }

    /**
     * Ticking follows visibility: VISIBLE starts it, while INVISIBLE and GONE both stop it.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            timer.scheduleTick();
        } else {
            timer.cancelTick();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes any pending tick so the scheduler stops running it once the view leaves the
        // window.
        if (timer != null) timer.cancelTick();
    }

    /**
     * A fresh instance is passed to each load. All results go to showEpgData, whichever path
     * started the load.
     */
    private class EpgDataCallback implements EpgManager.EpgCallback {
        @Override
        public void onLoaded(EpgData epgData) {
            showEpgData(epgData);
        }
    }

    private void logDebug(String string) {
        // Debug messages are logged at error level under the "EpgView" tag.
        Log.e("EpgView", "" + string);
    }

    public void setDownloadProgress(String progress) {
        downloadProgressText.setText(progress);
    }

    public void setDownloadProgress(int progress) {
        // An int is shown as a percentage, e.g. 42 becomes "42%".
        setDownloadProgress(progress + "%");
    }

    /**
     * Runs once per second on the main thread by posting itself again at the end of each run.
     */
    private class ActiveTimer extends MainThreadScheduler.ActiveRunnable {
        @Override
        protected void onActive() {
            long currentTime = System.currentTimeMillis();
            // Once the playing program's end has passed, today's EPG is reloaded so "now" and
            // "later" advance.
            if (programEndTime < currentTime && channel != null) {
                String date = DateUtils.getTodayDate();
                EpgManager.getInstance().loadVodEpg(channel.getId(), date, new EpgDataCallback());
            }
            updateTime();
            scheduleTick();
        }

        private void scheduleTick() {
            // Removing any pending post first keeps at most one tick queued, even when
            // setVisibility(VISIBLE) is called repeatedly.
            cancelTick();
            MainThreadScheduler.getInstance().postTask(this, 1000);
        }

        private void cancelTick() {
            MainThreadScheduler.getInstance().removeTask(this);
        }
    }
}
