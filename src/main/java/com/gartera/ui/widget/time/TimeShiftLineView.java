/*
 * Draws a focusable time-shift seek bar for a TV channel and lets the D-pad move a play position
 * through the past, from midnight of a chosen day up to the current time. The visible window
 * always spans four hours, two each side of playTime, and every time value is mapped linearly onto
 * the view width. onDraw paints a header bitmap with the day, time and current program name, then
 * EPG program markers, the track, half-hour ticks, a dot for "now" and the play knob. Key presses
 * change playTime and recompute the window; releasing the key schedules a delayed end-of-seek
 * callback. Program lists are fetched per date through EpgManager and cached by date string.
 */
package com.gartera.ui.widget.time;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.gartera.bean.response.EpgData;
import com.gartera.bean.response.bean.EpgPrograms;
import com.gartera.data.epg.EpgManager;
import com.gartera.sdk.R;
import com.gartera.util.DateUtils;
import com.zalnotix.tvlayout.ScreenAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TimeShiftLineView extends View {

    /**
     * Layout sizes in design pixels; init multiplies each by the screen scale factor once, so init
     * must run exactly once per instance.
     */
    private float trackHeight = 3;
    private float dotRadius = 6.5f;
    private float knobRadius = 12;
    private float defaultBarWidth = 330;
    private float defaultBarHeight = 120;
    private float trackGap = 14;
    private float timeLabelOffset = 20;
    private float nameTextSize = 27;
    private float maxTextWidth = 300;
    private float lineLength = 80;
    private float programTextOffset = 115;
    private float staggerOffset = 30;
    private float padding = 4;
    private float maxNameWidth = 250;

    private int rectLeft;
    private int viewWidth;
    /**
     * Current D-pad seek increment in ms; grown by accelerateStep while a key is held and reset to
     * 1000 on any key release.
     */
    private long seekStep;
    private String defaultProgramName = "";
    private RectF trackRect;
    private Paint trackPaint;
    private Paint knobPaint;
    private Paint dotPaint;
    private Paint timePaint;
    private Paint dateTextPaint;
    private Paint namePaint;
    private Paint programPaint;
    private Paint linePaint;
    private float trackY;
    private float barWidth;
    private float barHeight;
    /**
     * Shared scratch Date, overwritten by updateRange, drawPrograms and every formatting call, so
     * its value is only valid right after it is set.
     */
    private Date date;
    private long playTime;
    /**
     * Weekday labels indexed by Calendar.DAY_OF_WEEK minus one (Sunday first); setWeeks must
     * supply them before the first draw.
     */
    private String[] weeks;
    /**
     * Number of days before today whose midnight bounds backward seeking; 0 means today.
     */
    private int dayOffset;
    private long rangeStart;
    private long rangeEnd;
    private long nowTime;
    private long dayStart;
    private int channelId;
    /**
     * Marquee state: scrollOffset is the pixel shift of the leading copy of the name, scrollStart
     * that of the trailing copy, which starts one clip width to the right.
     */
    private float scrollOffset = 0;
    private float scrollStart = 0;
    /**
     * Programs per date string for the current channel; noEpgDates marks dates for which a remote
     * request has already been issued.
     */
    private HashMap<String, List<EpgPrograms>> programCache;
    private HashMap<String, Boolean> noEpgDates;
    private List<EpgPrograms> programs;
    private String lastQueryDate = null;
    private String scrollingText = "";
    private Bitmap focusBitmap;
    private Bitmap normalBitmap;
    private Bitmap currentBitmap;
    private Paint bitmapPaint;
    private int focusColor;
    private int unfocusColor;

    public interface OnTimeUpdateListener {
        void onPlayTimeChanged(long playTime);

        void onSeekFinished(long playTime);

        void onRangeChanged(long rangeStart, long rangeEnd);
    }

    /**
     * seekPending is set by every seek key press and cleared when onSeekFinished is reported;
     * seeking stays true from key release until seekEndRunnable runs.
     */
    private boolean seekPending = false;
    private boolean seeking = false;
    /**
     * True from a seek key press until its release; while set, the header shows the ellipsized
     * name instead of scrolling it.
     */
    private boolean keyChanged = false;
    private OnTimeUpdateListener listener;
    private Rect rect;
    private boolean haveTimeShift = false;

    private static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
    private static final SimpleDateFormat dateTimeFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private Rect textBounds;

    public TimeShiftLineView(Context context) {
        super(context);
        init(context);
    }

    public TimeShiftLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeShiftLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Scales all dimensions, creates one paint per drawn element and pre-scales both header
     * bitmaps to the bar size so onDraw never resizes them.
     */
    private void init(Context context) {
        setFocusable(true);
        Resources resource = context.getResources();
        defaultProgramName = resource.getString(R.string.tv_epg_now_name_default);
        trackHeight *= ScreenAdapter.scale;
        dotRadius *= ScreenAdapter.scale;
        knobRadius *= ScreenAdapter.scale;
        defaultBarWidth *= ScreenAdapter.scale;
        defaultBarHeight *= ScreenAdapter.scale;
        trackGap *= ScreenAdapter.scale;
        timeLabelOffset *= ScreenAdapter.scale;
        nameTextSize *= ScreenAdapter.scale;
        maxTextWidth *= ScreenAdapter.scale;
        lineLength *= ScreenAdapter.scale;
        programTextOffset *= ScreenAdapter.scale;
        staggerOffset *= ScreenAdapter.scale;
        padding *= ScreenAdapter.scale;
        maxNameWidth *= ScreenAdapter.scale;
        barWidth = defaultBarWidth;
        barHeight = defaultBarHeight;
        trackY = barHeight + trackGap;
        scrollStart = -maxTextWidth;
        focusColor = ContextCompat.getColor(context, R.color.global_c_01);
        unfocusColor = ContextCompat.getColor(context, R.color.global_c_05);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(
                ContextCompat.getColor(context, R.color.global_c_02));
        knobPaint = new Paint();
        knobPaint.setAntiAlias(true);
        knobPaint.setColor(focusColor);
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(
                ContextCompat.getColor(context, R.color.global_c_03));
        timePaint = new Paint();
        timePaint.setAntiAlias(true);
        timePaint.setColor(ContextCompat.getColor(context, R.color.global_c_02));
        timePaint.setTextSize(resource.getDimension(R.dimen.global_t_04) * ScreenAdapter.scale);
        dateTextPaint = new Paint();
        dateTextPaint.setAntiAlias(true);
        dateTextPaint.setColor(ContextCompat.getColor(context, R.color.global_c_02));
        float dimension = resource.getDimension(R.dimen.global_t_06);
        dateTextPaint.setTextSize(dimension * ScreenAdapter.scale);
        namePaint = new Paint();
        namePaint.setAntiAlias(true);
        namePaint.setColor(
                ContextCompat.getColor(context, R.color.global_c_02));
        namePaint.setTextSize(nameTextSize);
        programPaint = new Paint();
        programPaint.setAntiAlias(true);
        programPaint.setColor(
                ContextCompat.getColor(context, R.color.global_c_03));
        programPaint.setTextSize(nameTextSize);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(
                ContextCompat.getColor(context, R.color.time_shift_line));
        trackRect = new RectF();
        textBounds = new Rect();
        focusBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.time_shift_bar_focus);
        focusBitmap = Bitmap
                .createScaledBitmap(focusBitmap, (int) barWidth, (int) barHeight, true);
        normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.time_shift_bar_normal);
        normalBitmap = Bitmap
                .createScaledBitmap(normalBitmap, (int) barWidth, (int) barHeight, true);
        rect = new Rect();
        date = new Date();
        programCache = new HashMap<>();
        noEpgDates = new HashMap<>();
    }

    /**
     * Recomputes the bounds that depend on the clock and playTime. dayStart is local midnight of
     * the day dayOffset days ago, e.g. dayOffset 1 at 15:20 gives yesterday 00:00. The window is
     * playTime ±2 h, so playTime always maps to the horizontal center of the view.
     */
    private void updateRange() {
        nowTime = System.currentTimeMillis();
        dayStart = nowTime - dayOffset * 86400000L;
        date.setTime(dayStart);
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTime(date);
        int mYear = tempCalendar.get(Calendar.YEAR);
        int mMonth = tempCalendar.get(Calendar.MONTH);
        int mDay = tempCalendar.get(Calendar.DAY_OF_MONTH);
        tempCalendar.set(mYear, mMonth, mDay, 0, 0, 0);
        dayStart = tempCalendar.getTime().getTime();

        // Two hours in ms each side; drawing code divides by the full four-hour span to map a time
        // to x.
        rangeEnd = playTime + 2 * 60 * 60 * 1000;
        rangeStart = playTime - 2 * 60 * 60 * 1000;

        updateEpg();

        if (listener != null) {
            listener.onRangeChanged(rangeStart, rangeEnd);
        }
    }

    /**
     * Only left and right act, and only when time shift is enabled; the play time moves by the
     * accelerated step and is clamped to [dayStart, nowTime]. The event is still passed to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!haveTimeShift) {
            return super.onKeyDown(keyCode, event);
        }
        boolean isChanged = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                isChanged = true;
                accelerateStep();
                playTime -= seekStep;
                // dayStart and nowTime come from the last updateRange, which runs just below, so
                // the clamp uses the previous key's clock reading.
                if (playTime < dayStart) {
                    playTime = dayStart;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                isChanged = true;
                accelerateStep();
                playTime += seekStep;
                if (playTime > nowTime) {
                    playTime = nowTime;
                }
                break;
        }

        if (isChanged) {
            keyChanged = true;
            seekPending = true;
            if (listener != null) {
                listener.onPlayTimeChanged(playTime);
            }
            updateRange();
            invalidate();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any key release resets the seek step; a release of left or right restarts a 500 ms timer, so
     * repeated taps within that time report only one onSeekFinished.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
            removeCallbacks(seekEndRunnable);
            postDelayed(seekEndRunnable, 500);
            seeking = true;
        }

        // Redraw so the header switches from the ellipsized name back to the marquee once the key
        // is up.
        if (keyChanged) {
            keyChanged = false;
            invalidate();
        }

        seekStep = 1000;

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Ends the seek without the 500 ms delay by running the same runnable on the next message loop
     * pass.
     */
    public void notifySeekEnd() {
        removeCallbacks(seekEndRunnable);
        post(seekEndRunnable);
    }

    /**
     * Reports onSeekFinished at most once per batch of key presses, guarded by seekPending.
     */
    private Runnable seekEndRunnable = new Runnable() {
        @Override
        public void run() {
            seeking = false;
            if (seekPending && listener != null) {
                seekPending = false;
                listener.onSeekFinished(playTime);
            }
        }
    };

    /**
     * Grows the step by 1 s until it passes 10 s, then by 10 s, until it reaches 1024000 ms. From
     * the reset value 1000 it goes 2000 … 10000, 11000, 21000 … 1021000, 1031000, and then stops
     * growing.
     */
    private void accelerateStep() {
        if (seekStep < 1024000) {
            if (seekStep > 10 * 1000) {
                seekStep += 10 * 1000;
            } else {
                seekStep += 1000;
            }
        }
    }

    /**
     * Order matters: later calls paint over earlier ones, so the knob and ticks sit on top of the
     * track and program lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rectLeft = 0;
        viewWidth = getWidth();
        drawTimeHeader(canvas);
        drawPrograms(canvas);
        drawTrack(canvas);
        drawTimeline(canvas);
    }

    /**
     * Marks each program that starts strictly inside the window with a vertical line below the
     * track, a small dot and its ellipsized name centered on the line.
     */
    private void drawPrograms(Canvas canvas) {
        if (programs == null || programs.size() == 0) {
            return;
        }

        float timeRangeWidth = getWidth();

        for (int i = 0; i < programs.size(); i++) {
            EpgPrograms program = programs.get(i);
            Long beginTime = program.getBeginTime();
            if (beginTime <= rangeStart || beginTime >= rangeEnd) {
                continue;
            }

            date.setTime(beginTime);
            String nameText = program.getName();
            nameText = ellipsize(programPaint, nameText, maxNameWidth);
            // Maps the start time onto the view width; e.g. width 1920 and a start one hour after
            // rangeStart gives 480 px, plus dotRadius to line up with the tick dots.
            float xPos = (beginTime - rangeStart) * timeRangeWidth / (4 * 60 * 60 * 1000f) + dotRadius;
            int toIndex = nameText.length();
            programPaint.getTextBounds(nameText, 0, toIndex, textBounds);
            float textX = xPos - textBounds.width() / 2f;
            float yPos = trackY + trackHeight;
            float textOffsetY = programTextOffset;
            // Even-indexed programs hang staggerOffset lower so names of neighboring programs
            // alternate between two rows.
            float topY = i % 2 == 0 ? staggerOffset : 0;
            canvas.drawLine(xPos, yPos, xPos, yPos + lineLength + topY, linePaint);
            canvas.drawCircle(xPos, yPos + lineLength + topY, 4, linePaint);
            canvas.drawText(nameText, 0, toIndex, textX, yPos + textOffsetY + topY, programPaint);
        }

    }

    /**
     * Draws a dot and HH:mm label at each half-hour boundary, starting 30 minutes before the
     * window and ending 30 minutes after it so ticks reach both edges.
     */
    private void drawTimeline(Canvas canvas) {
        long timeRangeStart = rangeStart - 30 * 60 * 1000;
        long timeRangeEnd = rangeEnd + 30 * 60 * 1000;
        float timeRangeWidth = getWidth();

        float yPos = trackY + trackHeight / 2;
        while (timeRangeStart < timeRangeEnd) {
            // Rounds down to a 30-minute multiple of epoch time and adds 30 minutes, giving the
            // next boundary; e.g. rangeStart 10:10 starts the loop at 9:40, whose first tick is
            // 10:00, then 10:30, across ten iterations for the five-hour span.
            long l = timeRangeStart / (30 * 60 * 1000) * (30 * 60 * 1000) + 30 * 60 * 1000;
            float startX = (l - rangeStart) * timeRangeWidth / (4 * 60 * 60 * 1000f);
            final String timeText = formatTime(l);
            float textWidth = timePaint.measureText(timeText);
            // The label baseline sits below the dot by half its width plus a fixed gap.
            float textOffsetY = textWidth / 2 + timeLabelOffset;
            canvas.drawCircle(startX + dotRadius, yPos, dotRadius, dotPaint);
            canvas.drawText(timeText, startX + dotRadius - textWidth / 2, yPos + textOffsetY, timePaint);
            timeRangeStart += 30 * 60 * 1000;
        }

        // The now dot and play knob are drawn only when strictly inside the window, as their x
        // would otherwise fall off the view.
        boolean nowInRange = rangeStart < nowTime && nowTime < rangeEnd;
        boolean playTimeInRange = rangeStart < playTime && playTime < rangeEnd;

        if (nowInRange) {
            knobPaint.setColor(focusColor);
            float nowX = (nowTime - rangeStart) * timeRangeWidth / (4 * 60 * 60 * 1000f);
            canvas.drawCircle(nowX + dotRadius, yPos, dotRadius, knobPaint);
        }

        if (playTimeInRange) {
            if (hasFocus()) {
                knobPaint.setColor(focusColor);
            } else {
                knobPaint.setColor(unfocusColor);
            }
            // The knob is offset by knobRadius, the same shift the header bitmap and text use, so
            // the header stays centered over the knob.
            float playX = (playTime - rangeStart) * timeRangeWidth / (4 * 60 * 60 * 1000f);
            canvas.drawCircle(playX + knobRadius, yPos, knobRadius, knobPaint);
        }
    }

    /**
     * Draws the header bubble (focused or normal bitmap) with the play day and time on one line
     * and the program name below it.
     */
    private void drawTimeHeader(Canvas canvas) {
        if (isFocused()) {
            currentBitmap = focusBitmap;
        } else {
            currentBitmap = normalBitmap;
        }
        float centerX = getWidth() / 2;
        float imageLeft = centerX - barWidth / 2 + knobRadius;
        canvas.drawBitmap(currentBitmap, imageLeft, 0, bitmapPaint);

        String timeText = formatDayAndTime(playTime);
        // formatDayAndTime joins the day label and HH:mm with a tab; only the day part is kept for
        // measuring.
        String[] split = timeText.split("\t");
        // measure with fixed digits so the date text does not jitter
        String measureText = split[0] + "\t88:88";
        dateTextPaint.getTextBounds(measureText, 0, measureText.length(), textBounds);
        float dateTextWidth = textBounds.width();
        float textHeight = textBounds.height();
        float dateTextPosX = centerX - dateTextWidth / 2 - knobRadius;
        float dateTextPosY = 5 + textHeight;
        canvas.drawText(timeText, dateTextPosX, dateTextPosY, timePaint);

        // An empty result means no loaded program covers playTime, so the default name resource is
        // shown.
        String name = getProgramNameAt(playTime);
        if (name.equals("")) {
            name = defaultProgramName;
        }
        namePaint.getTextBounds(name, 0, name.length(), textBounds);
        textHeight = textBounds.height();
        float nameTextWidth = textBounds.width();
        int toTextIndex = name.length();
        String ellipsize = name;
        // Names wider than maxTextWidth are cut to fit barWidth; narrower names are drawn
        // unchanged.
        if (nameTextWidth > maxTextWidth) {
            ellipsize = ellipsize(namePaint, name, barWidth);
            toTextIndex = ellipsize.length();
        }
        namePaint.getTextBounds(ellipsize, 0, toTextIndex, textBounds);
        float ellipsizeHeight = textBounds.height();
        float nameTextPoxX = centerX - textBounds.width() / 2f + knobRadius;
        float nameTextPosY = dateTextPosY + ellipsizeHeight + 10;
        boolean needScroll = nameTextWidth > maxTextWidth;

        // The full name scrolls only when it is too wide, the view has focus and no seek key is
        // held; otherwise the static text is drawn and the marquee state is cleared so it restarts
        // next time.
        if (hasFocus() && needScroll && !keyChanged) {
            float scrollStartX = centerX - maxTextWidth / 2 + knobRadius;
            drawScrollingText(canvas, name, textHeight, nameTextWidth, scrollStartX, nameTextPosY);
        } else {
            canvas.drawText(ellipsize, nameTextPoxX, nameTextPosY, namePaint);
            scrollingText = "";
        }
    }

    /**
     * Marquee that moves the name left by one pixel per frame inside a clip maxTextWidth wide.
     * Once the leading copy has moved past its width minus half the clip, a trailing copy starts
     * entering from the right; when the leading copy has fully left, the trailing copy becomes the
     * leading one.
     */
    private void drawScrollingText(Canvas canvas,
            String text, float textHeight, float nameTextWidth, float textPosX, float textPosY) {
        // A new or changed name restarts the marquee from its initial offsets.
        if (scrollingText.equals("") || !scrollingText.equals(text)) {
            scrollOffset = 0;
            scrollStart = -maxTextWidth;
        }
        scrollingText = text;
        canvas.save();
        canvas.clipRect(textPosX, textPosY - textHeight, textPosX + maxTextWidth,
                (textHeight / 2) + textPosY);
        if (scrollOffset > nameTextWidth - maxTextWidth / 2) {
            canvas.drawText(text, textPosX - scrollStart, textPosY, namePaint);
            scrollStart += 1;
        }
        if (scrollOffset > nameTextWidth) {
            scrollOffset = scrollStart;
            scrollStart = -maxTextWidth;
        }
        canvas.drawText(text, textPosX - scrollOffset, textPosY, namePaint);
        scrollOffset += 1;
        canvas.restore();
        // Requests another frame, which keeps the animation running for as long as this method is
        // called from onDraw.
        invalidate();
    }

    /**
     * Fills a full-width strip trackHeight tall at trackY, the vertical reference for ticks, knob
     * and program lines.
     */
    private void drawTrack(Canvas canvas) {
        trackRect.set(rectLeft, trackY, viewWidth, trackY + trackHeight);
        canvas.drawRect(trackRect, trackPaint);
    }

    /**
     * Returns the name of the first program whose half-open interval [begin, end) contains the
     * time, or an empty string when none does or no programs are loaded.
     */
    private String getProgramNameAt(long time) {

        if (programs == null || programs.size() == 0) {
            return "";
        }

        for (EpgPrograms program : programs) {
            if (time >= program.getBeginTime() && program.getEndTime() > time) {
                return program.getName();
            }
        }

        return "";
    }

    /**
     * Finds the longest prefix whose measured width stays below width minus 30 px and appends
     * "..."; text that already fits is returned unchanged.
     */
    private String ellipsize(Paint paint, String text, float width) {
        float endWidth = width - 30;
        int i = 0;
        for (; i < text.length(); i++) {
            paint.getTextBounds(text, 0, i, textBounds);
            if (textBounds.width() >= endWidth) {
                // Steps back to the last prefix length that was still under the limit.
                i--;
                break;
            }
        }
        return text.length() > i ? text.substring(0, i) + "..." : text;
    }

    private String formatTime(long time) {
        return formatDate(time, hourMinuteFormat);
    }

    /**
     * Labels the time as today, yesterday, or its weekday from weeks, then appends HH:mm separated
     * by a tab.
     */
    private String formatDayAndTime(long time) {
        Calendar nowCalendar = Calendar.getInstance();
        int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
        int nowMonth = nowCalendar.get(Calendar.MONTH);

        Calendar tempCalendar = Calendar.getInstance();
        date.setTime(time);
        tempCalendar.setTime(date);

        int mDay = tempCalendar.get(Calendar.DAY_OF_MONTH);
        int mMonth = tempCalendar.get(Calendar.MONTH);
        int mWeek = tempCalendar.get(Calendar.DAY_OF_WEEK);
        String weekText = weeks[mWeek - 1];

        if (nowMonth == mMonth && nowDay == mDay) {
            weekText = getContext().getString(R.string.global_week_today);
        } else if (nowMonth == mMonth && nowDay - 1 == mDay) {
            weekText = getContext().getString(R.string.global_week_yesterday);
        } else if (nowMonth != mMonth) {
            Calendar lastMonthCalendar = Calendar.getInstance();
            long lastDayTime = System.currentTimeMillis() - 86400000;
            date.setTime(lastDayTime);
            lastMonthCalendar.setTime(date);
            int lastDay = lastMonthCalendar.get(Calendar.DAY_OF_MONTH);
            if (lastDay == mDay) {
                weekText = getContext().getString(R.string.global_week_yesterday);
            }
        }
        return weekText + "\t" + formatDate(time, hourMinuteFormat);
    }

    private String formatDate(long time, SimpleDateFormat format) {
        Calendar resultCalendar = Calendar.getInstance();
        date.setTime(time);
        resultCalendar.setTime(date);
        return format.format(resultCalendar.getTime());
    }

    /**
     * Clamps the requested time to the last computed nowTime, then refreshes the program list and
     * window; where is only used for logging.
     */
    public void setPlayTime(String where, long playTime) {

        logDebug("setPlayTime where:" + where);

        if (playTime > nowTime) {
            playTime = nowTime;
        }
        this.playTime = playTime;
        logDebug("setPlayTime playTime:" + dateTimeFormat.format(playTime));
        updateEpg();
        // updateRange calls updateEpg again, which returns early from the cache or the last-query
        // check.
        updateRange();
        invalidate();
    }

    /**
     * Resolves the program list for playTime's date. A cached list wins; a list already loaded for
     * the last queried date is kept; otherwise, unless channelId is -1, it loads through
     * EpgManager when the manager has data, or issues one remote request per date and clears the
     * list until data arrives.
     */
    public void updateEpg() {
        String epgDate = DateUtils.formatDate(playTime);
        Boolean hasNoEpg = noEpgDates.get(epgDate);
        List<EpgPrograms> epgPrograms = programCache.get(epgDate);
        if (epgPrograms != null) {
            programs = epgPrograms;
            return;
        }
        if (programs != null && lastQueryDate != null
                && epgDate != null && epgDate.equals(lastQueryDate)) {
            logDebug("updateEpg playDate:" + lastQueryDate
                    + "\tepgDate:" + epgDate + "\t" + channelId + "\n" + programs);
            return;
        }
        if (channelId == -1) {
            return;
        }
        lastQueryDate = epgDate;
        EpgManager epgManager = EpgManager.getInstance();
        if (epgManager.hasVodEpg(channelId, lastQueryDate)) {
            // Loads asynchronously; the result is stored under lastQueryDate as it stands when the
            // callback runs.
            epgManager.loadVodEpg(channelId, lastQueryDate, new EpgManager.EpgCallback() {
                @Override
                public void onLoaded(EpgData data) {
                    if (data != null) {
                        programs = data.getPrograms();
                        programCache.put(lastQueryDate, programs);
                    }
                }
            });
            return;
        } else if (hasNoEpg != null && hasNoEpg) {
            return;
        }
        // Marks the date before requesting so later calls for the same date do not send another
        // request.
        noEpgDates.put(epgDate, true);
        epgManager.requestVodEpg(channelId, lastQueryDate);
        programs = null;
    }

    public int getChannelId() {
        return channelId;
    }

    /**
     * A different channel drops the current list and the per-date cache; setting the same id keeps
     * them.
     */
    public void setChannelId(int channelId) {
        if (this.channelId != channelId) {
            this.programs = null;
            this.programCache.clear();
            this.channelId = channelId;
        }
    }

    public void setHaveTimeShift(boolean haveTimeShift) {
        this.haveTimeShift = haveTimeShift;
    }


    public boolean isSeeking() {
        return seeking;
    }

    public long getPlayTime() {
        return playTime;
    }

    public int getDay() {
        return dayOffset;
    }

    /**
     * Stores day minus one as the offset and recomputes the window so the lower seek bound moves
     * to that day's midnight.
     */
    public void setDay(int day) {
        // 第几天，0 表示当天
        dayOffset = day - 1;
        updateRange();
        invalidate();
    }

    public String[] getWeeks() {
        return weeks;
    }

    public void setWeeks(String[] weeks) {
        this.weeks = weeks;
    }

    public OnTimeUpdateListener getOnTimeUpdateListener() {
        return listener;
    }

    public void setOnTimeUpdateListener(OnTimeUpdateListener listener) {
        this.listener = listener;
    }

    private void logDebug(String log) {
        Log.e("TimeShiftLineView", log + "");
    }
}
