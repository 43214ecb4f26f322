/*
 * Row of up to seven day labels for choosing a catch-up day. Index 0 is today, and each higher
 * index is one day older. Left raises the index (older day) and right lowers it; each such move
 * posts an EpgSelectDayEvent carrying the last millisecond of the chosen day. Focus changes are
 * applied after a 30 ms delay by FocusUpdater, which collapses rapid changes into one.
 * setCurrentTime lets the outer container move the highlight without posting any event.
 */
package com.gartera.ui.widget.epg;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.gartera.bean.event.epg.EpgSelectDayEvent;
import com.gartera.config.PlayConfig;
import com.gartera.sdk.R;
import com.zalnotix.tvlayout.TvLinearLayout;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Desc : 回看日期选择控件
 */
public class EpgDayView extends TvLinearLayout {

    /**
     * Start time of each shown day, where entry i is now minus i days; holds at most seven
     * entries, one per shown label.
     */
    private List<Long> dayTimes;
    private int selectedIndex;
    /**
     * Focus state last applied by FocusUpdater; setCurrentTime uses it to choose the highlight
     * colour.
     */
    private boolean focused;
    private FocusUpdater focusUpdater;

    public EpgDayView(Context context) {
        super(context);
        initView(context);
    }

    public EpgDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.epg2_day_view, this);
        setFocusable(true);
        setFocusableInTouchMode(true);

        dayTimes = new ArrayList<>();
        dayViews = new ArrayList<>();

        // Added in this order so that list index 0 holds the label populateDays fills with today.
        dayViews.add((TextView) view.findViewById(R.id.epg2_day_text_7));
        dayViews.add((TextView) view.findViewById(R.id.epg2_day_text_6));
        dayViews.add((TextView) view.findViewById(R.id.epg2_day_text_5));
        dayViews.add((TextView) view.findViewById(R.id.epg2_day_text_4));
        dayViews.add((TextView) view.findViewById(R.id.epg2_day_text_3));
        dayViews.add((TextView) view.findViewById(R.id.epg2_day_text_2));
        dayViews.add((TextView) view.findViewById(R.id.epg2_day_text_1));

        todayLabel = context.getString(R.string.global_week_today);
        yesterdayLabel = context.getString(R.string.global_week_yesterday);
        // Ordered so that weekNames[DAY_OF_WEEK - 1] works: Calendar.SUNDAY (1) reads entry 0 and
        // SATURDAY (7) reads entry 6.
        weekNames = new String[]{
                context.getString(R.string.global_week_7),
                context.getString(R.string.global_week_1),
                context.getString(R.string.global_week_2),
                context.getString(R.string.global_week_3),
                context.getString(R.string.global_week_4),
                context.getString(R.string.global_week_5),
                context.getString(R.string.global_week_6)
        };

        focusUpdater = new FocusUpdater();

        int timeShiftDay = PlayConfig.getInstance().getTimeShiftDay();
        populateDays(timeShiftDay);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Applied later by FocusUpdater instead of at once, so a quick loss and regain of focus
        // yields only the final state.
        focusUpdater.postUpdate(gainFocus);
    }

    @Override
    public View focusSearch(int direction) {
        switch (direction) {
            case View.FOCUS_LEFT:
                // Left moves to an older day and right to a newer one; updateSelection clamps the
                // index and posts the new day before the normal search runs.
                selectedIndex++;
                updateSelection(true, false);
                break;
            case View.FOCUS_RIGHT:
                selectedIndex--;
                updateSelection(true, false);
                break;
            case View.FOCUS_UP:
                break;
        }

        return super.focusSearch(direction);
    }

    private void updateSelection(boolean focused, boolean flag) {
        // Clamped to 0 through dayViews.size() - 1, so pressing right at index 0 stays at 0 and
        // posts the same day again.
        if (selectedIndex < 0) {
            selectedIndex = 0;
        } else if (selectedIndex >= dayViews.size()) {
            selectedIndex = dayViews.size() - 1;
        }

        final int colorRes;
        if (focused) {
            colorRes = R.color.epg_color_text_focus;
        } else if (flag) {
            colorRes = R.color.epg_color_text_select;
        } else {
            // -1 marks the case with no highlight, where every label gets a transparent
            // background.
            colorRes = -1;
        }

        for (int i = 0, size = dayViews.size(); i < size; i++) {
            TextView day = dayViews.get(i);
            if (i == selectedIndex && colorRes != -1) {
                day.setBackgroundResource(colorRes);
            } else {
                day.setBackgroundColor(0);
            }
        }

        // Only a focused selection posts the day, so the highlight change on focus loss sends
        // nothing.
        if (focused) {
            long time = dayTimes.get(selectedIndex);
            long timeLong = endOfDayMillis(time);
            EventBus.getDefault().post(new EpgSelectDayEvent(timeLong));
        }
    }

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private long endOfDayMillis(long time) {
        long r = time;
        try {
            String date = DATE_FORMAT.format(new Date(time));
            // Formatting to a date and parsing it back gives local midnight; adding 24 * 3600 *
            // 1000 - 1 gives the last millisecond of that day, e.g. 15:00 becomes 23:59:59.999. On
            // a parse failure the input time is returned unchanged.
            r = DATE_FORMAT.parse(date).getTime() + 24 * 3600 * 1000 - 1;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return r;
    }

    public void setCurrentTime(long time) {
        Date date = new Date();
        date.setTime(time);
        String current = DATE_FORMAT.format(date);
        // Finds the shown day with the same date as the given time; if none matches, the index
        // ends at dayTimes.size().
        int index;
        for (index = 0; index < dayTimes.size(); index++) {
            date.setTime(dayTimes.get(index));
            if (current.equals(DATE_FORMAT.format(date))) {
                break;
            }
        }

        selectedIndex = index;
        // Marks the matched label without posting an event, using the focus colour while focused
        // and the select colour otherwise.
        for (int i = 0, size = dayViews.size(); i < size; i++) {
            TextView day = dayViews.get(i);
            if (selectedIndex == i) {
                if (focused) {
                    day.setBackgroundResource(R.color.epg_color_text_focus);
                } else {
                    day.setBackgroundResource(R.color.epg_color_text_select);
                }
            } else {
                day.setBackgroundColor(0);
            }
        }
    }

    private List<TextView> dayViews;
    private static String todayLabel;
    private static String yesterdayLabel;
    private static String[] weekNames;

    private void populateDays(int timeShiftDay) {
        // Capped at 7 because only seven labels exist; 0 or less shows no days, though the today
        // label is still marked selected below.
        if (timeShiftDay > 7) {
            timeShiftDay = 7;
        }

        long currentTime = System.currentTimeMillis();
        for (int i = 0; i < timeShiftDay; i++) {
            TextView dayView = dayViews.get(i);
            dayView.setVisibility(VISIBLE);

            // Each day is exactly 86400000 ms before the previous one, counted back from the
            // current time.
            long timeMillis = currentTime - i * 86400000L;
            dayTimes.add(timeMillis);

            String text;
            // The two newest days get fixed labels; older ones use the weekday name, all followed
            // by the month and day on a second line.
            switch (i) {
                case 0:
                    text = todayLabel;
                    break;
                case 1:
                    text = yesterdayLabel;
                    break;
                default:
                    text = weekdayName(timeMillis);
            }

            dayView.setText(text + "\n" + formatMonthDay(timeMillis));
        }
        TextView todayView = dayViews.get(0);
        todayView.setSelected(true);
    }

    private String formatMonthDay(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        return sdf.format(date);
    }

    private String weekdayName(long time) {
        Date date = new Date(time);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int dayWeek = cal.get(Calendar.DAY_OF_WEEK);

        return weekNames[dayWeek - 1];
    }

    private class FocusUpdater implements Runnable {

        /**
         * Latest requested focus state; only the value present when run fires is applied.
         */
        private boolean focusGained;

        @Override
        public void run() {
            focused = focusGained;
            // Gained focus shows the focus colour and posts the day; lost focus shows the select
            // colour without posting.
            updateSelection(focusGained, !focusGained);
        }

        void postUpdate(boolean focusGained) {
            this.focusGained = focusGained;
            // Cancelling the pending run before reposting means several changes within 30 ms apply
            // only the last one.
            removeCallbacks(this);
            postDelayed(this, 30);
        }

    }
}
