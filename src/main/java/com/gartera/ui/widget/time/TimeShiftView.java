/*
 * Drives a TV time-shift overlay made of a timeline (TimeShiftLineView) and a row of day buttons
 * that are paged seven days at a time. When the timeline reports a new play time, the matching day
 * button is found and highlighted. When focus moves to a different day button, the timeline moves
 * one day towards it, and half a second later a PlayChannelEvent is posted on the default
 * EventBus. Key presses end a seek, post a pause event or post a menu event, and while pause mode
 * is on they restart a ten second idle timer that calls the dismiss listener. The date and
 * calendar fields are scratch objects that several methods overwrite.
 */
package com.gartera.ui.widget.time;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.lordara.base.utils.MainThreadScheduler;
import com.gartera.bean.event.MenuKeyClickEvent;
import com.gartera.bean.event.PlayChannelEvent;
import com.gartera.bean.event.TimeShiftPauseEvent;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.sdk.R;
import com.zalnotix.tvlayout.TvFrameLayout;
import com.zalnotix.tvlayout.TvLinearLayout;
import com.zalnotix.tvlayout.TvRelativeLayout;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeShiftView extends TvFrameLayout implements View.OnFocusChangeListener, TimeShiftLineView.OnTimeUpdateListener {

    /**
     * Uses "hh", a 12-hour clock with no AM/PM marker, and is only used for the log line in
     * postPlayEvent.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    /**
     * Day comparisons format two times with this pattern and compare the strings, so two times
     * count as the same day when they fall on the same date in the default time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final DateFormat monthDayFormat = new SimpleDateFormat("MM-dd");

    /**
     * Static but refilled on every init. Index 0 holds global_week_7 and indexes 1 to 6 hold
     * global_week_1 to global_week_6, and the array is handed to the line view.
     */
    private static String[] weekNames;

    private static int buttonWidth = 238;
    private static int buttonHeight = 94;
    private static int buttonMargin = 20;

    private Context context;

    /**
     * Shared scratch values: syncLineToDay, postPlayEvent and onPlayTimeChanged each overwrite
     * them, so neither keeps a meaningful value between calls.
     */
    private Calendar calendar = Calendar.getInstance();
    private Date date = new Date();

    private TvRelativeLayout nullLayout, normalLayout;
    private TvLinearLayout weekLayout;
    private TimeShiftLineView lineView;
    private DayButton selectedDayButton;
    private DismissListener dismissListener;
    private IdleTimer idleTimer;

    /**
     * Index into dayLabels and dayTimestamps of the first visible day button; focusSearch moves it
     * in steps of 7 and onPlayTimeChanged sets it to a multiple of 7.
     */
    private int dayOffset = 0;

    /**
     * -1 means nothing is waiting; delayedPlayTask posts only when this holds a time.
     */
    private long pendingPlayTime = -1;

    /**
     * Only when true does focusing another day button move the timeline.
     */
    private boolean dayFocusEnabled = false;
    private boolean defaultFocus = false;
    /**
     * When true, every key event restarts the idle timer, and Enter outside a seek posts a
     * TimeShiftPauseEvent.
     */
    private boolean pauseEnabled = false;

    private TvChannelBean channel;
    /**
     * Each entry must hold two lines split by "\n", because updateDayLabels reads both halves.
     * Index i matches index i of dayTimestamps, and a button's position indexes both lists.
     */
    private List<String> dayLabels = new ArrayList<>();
    private List<Long> dayTimestamps = new ArrayList<>();

    /**
     * The visible day buttons in on-screen order; their count is how many labels one page shows.
     */
    private List<DayButton> dayButtons = new ArrayList<>();

    public TimeShiftView(Context context) {
        super(context);
        init(context);
    }

    public TimeShiftView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public TimeShiftView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.setOnFocusChangeListener(this);

        weekNames = new String[] { context.getString(R.string.global_week_7),
                        context.getString(R.string.global_week_1), context.getString(R.string.global_week_2),
                        context.getString(R.string.global_week_3), context.getString(R.string.global_week_4),
                        context.getString(R.string.global_week_5), context.getString(R.string.global_week_6)};

        // Inflating with this as the root attaches the layout to this view, so the returned view
        // is this and the lookups below search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_time_shift, this);
        nullLayout = (TvRelativeLayout) view.findViewById(R.id.layout_time_shift_null);
        normalLayout = (TvRelativeLayout) view.findViewById(R.id.layout_time_shift_normal);
        weekLayout = (TvLinearLayout) view.findViewById(R.id.time_shift_week);
        lineView = (TimeShiftLineView) view.findViewById(R.id.time_shift_line_view);
        lineView.setOnFocusChangeListener(this);
        lineView.setOnTimeUpdateListener(this);
        lineView.setWeeks(weekNames);
        idleTimer = new IdleTimer();
    }

    public DismissListener getOnDismissListener() {
        return dismissListener;
    }

    public void setOnDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Calls onPlayTimeChanged directly so the day buttons follow the new time, then clears
     * defaultFocus and focuses the timeline.
     */
    public void setPlayTime(long time) {
        lineView.setPlayTime("setPlayTime", time);
        onPlayTimeChanged(time);
        defaultFocus = false;
        lineView.requestFocus();
    }

    public TvChannelBean getChannel() {
        return channel;
    }

    /**
     * The channel must not be null, because its id is read at once and given to the line view.
     */
    public void setChannel(TvChannelBean channel) {
        this.channel = channel;
        lineView.setChannelId(channel.getId());
    }

    /**
     * Clamps the start index, then fills each button with two label lines and its list position.
     * Example: 14 labels, 7 buttons and offset 14 give 14 - 1 - 7 = 6, so the buttons show entries
     * 6 to 12.
     */
    private void updateDayLabels(int offset) {
        if(offset >= dayLabels.size()) {
            offset = dayLabels.size() - 1 - dayButtons.size();
        }

        if(offset < 0) {
            offset = 0;
        }

        for(DayButton button : dayButtons) {
            String label = dayLabels.get(offset);
            String[] labels = label.split("\n");
            button.setText(labels[0], labels[1]);
            button.setPosition(offset);
            offset ++;
        }
    }

    /**
     * Left on view 260 pages back a week and right on view 266 pages forward. If a step would go
     * out of range, dayOffset is clamped, focus stays put and the labels are not redrawn. Example:
     * offset 3 moving left gives -4, which clamps to 0. Down from the timeline goes straight to
     * the selected day button.
     */
    @Override
    public View focusSearch(View focused, int direction) {
        switch (direction) {
            case View.FOCUS_LEFT:
                // view 260 pages the day labels back by a week
                if(focused.getId() == 260) {
                    dayOffset -= 7;
                    if(dayOffset < 0) {
                        dayOffset = 0;
                        return focused;
                    } else {
                        updateDayLabels(dayOffset);
                    }
                }
                break;
            case View.FOCUS_RIGHT:
                // view 266 pages the day labels forward by a week
                if(focused.getId() == 266) {
                    dayOffset += 7;
                    if(dayOffset >= dayLabels.size()) {
                        dayOffset = dayLabels.size() - 7;
                        return focused;
                    } else {
                        updateDayLabels(dayOffset);
                    }
                }
                break;
            case View.FOCUS_DOWN:
                if(focused.getId() == lineView.getId() && selectedDayButton != null) {
                    return selectedDayButton;
                }
                break;
            default:
                break;
        }
        return super.focusSearch(focused, direction);
    }

    /**
     * A day button that loses focus becomes selectedDayButton. So when a later button gains focus,
     * preButtonPosition is the button focus came from, and the timeline only moves if the two
     * positions differ. The selected button's highlight is shown while the timeline has focus and
     * cleared when it loses focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        log("onFocusChange:" + v.getId() + "\t" + hasFocus);
        if(hasFocus) {
            if(v instanceof DayButton && dayFocusEnabled) {
                int preButtonPosition = -1;
                if(selectedDayButton != null) {
                    preButtonPosition = selectedDayButton.getPosition();
                }

                DayButton newDayButton = (DayButton) v;
                if(preButtonPosition != -1) {
                    if(preButtonPosition != newDayButton.getPosition()) {
                        syncLineToDay(newDayButton);
                    }
                }

            } else if(v instanceof TimeShiftLineView) {
                if(selectedDayButton != null) {
                    selectedDayButton.setSelect(true);
                }
            }
        } else {
            if(v instanceof TimeShiftLineView) {
                if(selectedDayButton != null) {
                    selectedDayButton.setSelect(false);
                }
            } else if(v instanceof DayButton) {
                selectedDayButton = (DayButton)v;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        lineView.requestFocus();
        if(selectedDayButton == null && dayButtons != null && dayButtons.size() != 0) {
            selectedDayButton = dayButtons.get(dayButtons.size() - 1);
            selectedDayButton.setSelect(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        lineView.requestFocus();
    }

    /**
     * Moves the play time by exactly one day per call, whatever the distance to the button's date.
     * Example: play time 03-10 and button 03-12 give 03-11. Across a month boundary only the
     * months are compared, so 02-28 to 03-01 adds a day.
     */
    private void syncLineToDay(DayButton newDayButton) {
        long playTime = lineView.getPlayTime();
        long buttonTime = dayTimestamps.get(newDayButton.getPosition());
        date.setTime(playTime);
        String playDate = dateFormat.format(date);
        date.setTime(buttonTime);
        String buttonDate = dateFormat.format(date);
        log("updateLineTime playTime:" + playDate + "\t" + buttonDate);
        // Worked out before the shift. If play time and button already share a date, the line is
        // set to the unchanged time and no play event is scheduled.
        boolean sameDate = playDate.equals(buttonDate);

        date.setTime(playTime);
        calendar.setTime(date);
        int playMonth = calendar.get(Calendar.MONTH);
        int playDay = calendar.get(Calendar.DATE);
        date.setTime(buttonTime);
        calendar.setTime(date);
        int buttonMonth = calendar.get(Calendar.MONTH);
        int buttonDay = calendar.get(Calendar.DATE);

        // move the play time one day towards the selected day
        if(playMonth == buttonMonth) {
            if(playDay != buttonDay) {
                if(playDay > buttonDay) {
                    playTime -= 86400000L;
                } else if(playDay < buttonDay) {
                    playTime += 86400000L;
                }
            }
        } else {
            if(playMonth > buttonMonth) {
                playTime -= 86400000L;
            } else if(playMonth < buttonMonth) {
                playTime += 86400000L;
            }
        }

        lineView.setPlayTime("updateLineTime", playTime);
        // Removing the earlier callback first means that quick focus moves produce a single play
        // event for the last time, 500 ms after the last move.
        if(!sameDate) {
            removeCallbacks(delayedPlayTask);
            pendingPlayTime = playTime;
            postDelayed(delayedPlayTask, 500);
        }
    }

    private Runnable delayedPlayTask = new Runnable() {
        @Override
        public void run() {
            if(pendingPlayTime != -1) {
                postPlayEvent(pendingPlayTime);
            }
        }
    };

    /**
     * Builds a time-shift PlayChannelEvent for the current channel at the given time and posts it;
     * channel stays null until setChannel is called.
     */
    private void postPlayEvent(long time) {
        date.setTime(time);
        log("postEven time:" + dateTimeFormat.format(date));
        PlayChannelEvent event = new PlayChannelEvent("timeShift");
        event.setTimeShift(time);
        event.setAction(6);
        event.setChannel(channel);
        postEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Runs for both key-down and key-up events, so each press restarts the idle timer twice.
        if(pauseEnabled) {
            resetIdleTimer();
        }
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            boolean isPost = false;
            // Enter keys do their work here and then still go on to super; Menu is consumed by
            // returning true.
            switch(keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    isPost = lineView.isSeeking();
                    log("isPost:" + isPost);
                    if(isPost) {
                        lineView.notifySeekEnd();
                    } else {
                        if(pauseEnabled) {
                            postEvent(new TimeShiftPauseEvent());
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    postEvent(new MenuKeyClickEvent());
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    public void setDefaultFocus(boolean defaultFocus) {
        this.defaultFocus = defaultFocus;
        if(lineView != null) {
            lineView.requestFocus();
        }
    }

    /**
     * Cancels any countdown in progress and starts a new ten second one.
     */
    public void resetIdleTimer() {
        idleTimer.start();
    }

    @Override
    public void onRangeChanged(long startTime, long endTime) {
    }

    /**
     * A finished seek plays the new time at once, without the 500 ms delay used for day changes.
     */
    @Override
    public void onSeekFinished(long millis) {
        postPlayEvent(millis);
    }

    /**
     * Finds the first timestamp on the same date as time; if none matches, i ends at the list
     * size. The page start is i rounded down to a multiple of 7 and the button is i % 7. Example:
     * a match at i = 9 gives dayOffset 7 and button 2.
     */
    @Override
    public void onPlayTimeChanged(long time) {
        date.setTime(time);
        String dateTime = dateFormat.format(new Date(time));
        int i;
        for(i = 0; i < dayTimestamps.size(); i ++) {
            date.setTime(dayTimestamps.get(i));
            if(dateTime.equals(dateFormat.format(date))) {
                break;
            }
        }
        int position = i % 7;
        dayOffset = i - position;
        updateDayLabels(dayOffset);

        for(int j = 0; j < dayButtons.size(); j ++) {
            if(j == position) {
                selectedDayButton = dayButtons.get(j);
                selectedDayButton.setSelect(true);
            } else {
                dayButtons.get(j).setSelect(false);
            }
        }

    }

    /**
     * Every message is logged at error level under the tag TimeShiftView.
     */
    private void log(String msg) {
        Log.e("TimeShiftView", "" + msg);
    }

    /**
     * Countdown that, when it fires, sets defaultFocus and calls the dismiss listener if one is
     * set.
     */
    private class IdleTimer extends MainThreadScheduler.ActiveRunnable {

        @Override
        protected void onActive() {
            defaultFocus = true;
            if(dismissListener != null) {
                dismissListener.onDismiss();
            }
        }

        /**
         * Removing the task before posting it keeps only one pending run, delayed 10000 ms on the
         * main thread scheduler.
         */
        private void start() {
            stop();
            MainThreadScheduler.getInstance().postTask(this, 10000);
        }

        private void stop() {
            MainThreadScheduler.getInstance().removeTask(this);
        }
    }

    /**
     * Called by the idle timer after ten seconds without a key event while pause mode is on.
     */
    public interface DismissListener {
        void onDismiss();
    }

}
