/*
 * Draws one channel's schedule as a horizontal strip covering four hours around a current time,
 * with the program under that time highlighted, and moves the highlight with left and right keys.
 * setEpg passes the channel id to an EpgPresenter built with this view as its listener.
 * onProgramsLoaded and onProgramsFailed ignore results for any channel other than the one last
 * bound. The time chosen for each list position is kept in a static SparseArray shared by all
 * instances, so a recycled view bound to the same position returns to the same spot. Up, down and
 * enter are posted on the EventBus for the surrounding screen, and while selected the view posts
 * the focused program's info as it draws.
 */
package com.gartera.ui.widget.epg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import com.lordara.base.utils.StringUtils;
import com.gartera.bean.event.epg.EpgFocusInfoEvent;
import com.gartera.bean.event.epg.EpgLineViewClickEvent;
import com.gartera.bean.event.epg.EpgLineViewKeyEvent;
import com.gartera.bean.response.bean.EpgPrograms;
import com.gartera.epg.DateSelectListener;
import com.gartera.epg.ProgramsListener;
import com.gartera.i.epg.EpgPresenter;
import com.gartera.sdk.R;
import com.gartera.util2.TimeUtil;
import com.zalnotix.tvlayout.LayoutScale;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * EPG节目指正展示控件
 */

public class EpgLineView extends View implements ProgramsListener {
    /*保存Position对应的Time*/
    private static SparseArray<Long> sTimeByPosition = new SparseArray<>();
    private Context context;
    private String nowName = "";
    private String loadingText = "";
    private Rect textBounds;
    private Paint titlePaint;
    private Paint programPaint;
    private Paint blockPaint;
    private Paint linePaint;
    private List<EpgPrograms> programList;
    private DateSelectListener dataLoader;
    /**
     * List row set by setEpg; -1 means unbound, and then times are not saved in sTimeByPosition.
     */
    private int position = -1;
    /**
     * Index into programList of the highlighted program, or -1 when none is chosen.
     */
    private int currentIndex = -1;
    private int channelId = -1;
    /**
     * Center of the four-hour window; 0 means no time has been chosen yet.
     */
    private long currentTime = 0;
    /**
     * Wall-clock time of the last accepted left or right key, used to drop repeats closer together
     * than 100 ms.
     */
    private long lastKeyTime;
    /**
     * True from setEpg until a result for this channel arrives; while true, the loading string
     * replaces the title text.
     */
    private boolean isLoading = false;
    /**
     * Set by setCurrent for a past time; it makes the next seekToTime try a date match first, and
     * that call clears it.
     */
    private boolean hasSeekTime = false;
    /**
     * Chooses the focus palette and enables posting EpgFocusInfoEvent while drawing.
     */
    private boolean isSelected;
    private int focusTopColor;
    private int focusBottomColor;
    private int defaultTopColor;
    private int defaultBottomColor;
    private int focusTextColor;
    private int defaultTextColor;

    public EpgLineView(Context context) {
        super(context);
        init(context);
    }

    public EpgLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EpgLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Starts the load for the channel and shows the loading text until a loaded or failed callback
     * arrives for this id.
     */
    public void setEpg(int position, int channelId) {
        dataLoader.onDateSelected(channelId);
        //同步节目
        this.isLoading = true;
        this.channelId = channelId;
        this.position = position;
        invalidate();
    }

    /**
     * Leaves channelId, position and currentTime alone, clearing only the program data and the
     * highlight; the next setEpg rebinds the rest.
     */
    public void reset() {
        hasSeekTime = false;
        programList = null;
        currentIndex = -1;
        invalidate();
    }

    /**
     * @param channelId 频道ID
     * @param programs  节目
     */
    @Override
    public void onProgramsLoaded(int channelId, List<EpgPrograms> programs) {
        // Drops results for a channel other than the last one bound, which matters when a recycled
        // view receives a late callback.
        if (this.channelId != channelId) {
            return;
        }
        this.isLoading = false;
        this.programList = programs;
        // Restores the time saved for this row; a missing entry gives 0, which falls through to
        // the wall clock below. For example, if row 3 saved 14:30, the strip reopens centered on
        // 14:30.
        if (position != -1) {
            Long time = sTimeByPosition.get(position);
            setCurrentTime(null == time ? 0 : time);
        }
        if (currentTime == 0) {
            setCurrentTime(System.currentTimeMillis());
        }
        seekToTime(currentTime);
        invalidate();
    }

    @Override
    public void onProgramsFailed(int channelId) {
        if (this.channelId != channelId) {
            return;
        }
        this.isLoading = false;
        invalidate();
    }

    /**
     * Times in the future are clamped to now and clear hasSeekTime, so they use only the window
     * search. Past times set hasSeekTime, so seekToTime first tries matching by formatted date.
     */
    public void setCurrent(long time) {
        long current = System.currentTimeMillis();
        if (time > current) {
            hasSeekTime = false;
            time = current;
        } else {
            hasSeekTime = true;
        }
        setCurrentTime(time);
        seekToTime(currentTime);
        invalidate();
    }

    public int getItemPosition() {
        return this.position;
    }

    /**
     * When not selected, the focus colors equal the default colors and the text stays black, so
     * the current program looks like the others; white text on the focus colors appears only when
     * selected.
     */
    public void setSelectColor(boolean isSelected) {
        this.isSelected = isSelected;
        if (isSelected) {
            this.focusTopColor = ContextCompat.getColor(context, R.color.epg_color_focus_top);
            this.focusBottomColor = ContextCompat.getColor(context, R.color.epg_color_focus_bottom);

            this.defaultTopColor = ContextCompat.getColor(context, R.color.epg_color_default_top);
            this.defaultBottomColor = ContextCompat.getColor(context, R.color.epg_color_default_bottom);
            this.focusTextColor = 0XFFFFFFFF;
            this.defaultTextColor = 0XFF000000;
        } else {
            this.focusTopColor = ContextCompat.getColor(context, R.color.epg_color_default_top);
            this.focusBottomColor = ContextCompat.getColor(context, R.color.epg_color_default_bottom);

            this.defaultTopColor = ContextCompat.getColor(context, R.color.epg_color_default_top);
            this.defaultBottomColor = ContextCompat.getColor(context, R.color.epg_color_default_bottom);
            this.focusTextColor = 0XFF000000;
            this.defaultTextColor = 0XFF000000;
        }

        invalidate();
    }

    private void init(Context context) {
        this.context = context;
        this.setFocusable(true);
        Resources resources = context.getResources();
        // Each view owns its own presenter, with itself as the listener.
        this.dataLoader = new EpgPresenter(this);
        this.nowName = resources.getString(R.string.tv_epg_now_name_default);
        this.loadingText = resources.getString(R.string.tv_epg_data_loading);
        //初始化画笔
        textBounds = new Rect();
        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(ContextCompat.getColor(context, R.color.global_c_02));
        titlePaint.setTextSize(resources.getDimension(R.dimen.global_t_05) * LayoutScale.SCALE);

        programPaint = new Paint();
        programPaint.setAntiAlias(true);
        programPaint.setTextSize(resources.getDimension(R.dimen.global_t_06) * LayoutScale.SCALE);

        blockPaint = new Paint();

        linePaint = new Paint();
        // Every view starts with the unselected palette.
        setSelectColor(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (dataLoader != null) {
            dataLoader.onRefresh();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制"当前正在播放 节目名称 或者正在加载数据"
        drawNowName(canvas);
        drawPrograms(canvas);
    }

    /**
     * Fills the top and bottom halves with the default colors so gaps between programs look like
     * unfocused blocks, and resets the program text color.
     */
    private void drawBackground(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        blockPaint.setColor(defaultTopColor);
        canvas.drawRect(0, 0, width, height / 2, blockPaint);
        blockPaint.setColor(defaultBottomColor);
        canvas.drawRect(0, height / 2, width, height, blockPaint);
        programPaint.setColor(defaultTextColor);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left and right are handled here. Up and down post an EpgLineViewKeyEvent, true for up,
        // so the enclosing list can change rows. Enter-style keys post a click only when the
        // highlighted index is in range, but they are consumed either way.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                moveSelection(true);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                moveSelection(false);
                return true;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                if (programList != null && currentIndex >= 0 && currentIndex < programList.size()) {
                    EpgPrograms program = programList.get(currentIndex);
                    EventBus.getDefault().post(new EpgLineViewClickEvent(channelId, program, position));
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                EventBus.getDefault().post(new EpgLineViewKeyEvent(true));
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                EventBus.getDefault().post(new EpgLineViewKeyEvent(false));
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private void moveSelection(boolean isMoveLeft) {
        // This local hides the field and holds the wall clock.
        long currentTime = System.currentTimeMillis();
        // Ignores keys arriving less than 100 ms after the last accepted one, as happens when a
        // key is held down.
        if (currentTime - lastKeyTime < 100) {
            return;
        }
        lastKeyTime = currentTime;
        if (programList == null || programList.size() == 0) {
            return;
        }
        // With no highlight, the first step seeks to now. Left then steps one program earlier,
        // while right keeps the program found.
        if (currentIndex == -1) {
            seekToTime(currentTime);
            if (isMoveLeft) {
                currentIndex--;
            }
        } else {
            //left
            if (isMoveLeft) {
                currentIndex--;
            } else {
                currentIndex++;
            }
        }
        // Clamps to the first or last program, so holding a key at either end keeps the highlight
        // there.
        if (currentIndex < 0) {
            setCurrentPosition(0);
        } else if (currentIndex >= programList.size()) {
            setCurrentPosition(programList.size() - 1);
        }
        // Recenters the window on the middle of the chosen program, which also saves it for this
        // row.
        setCurrentTime(programList.get(currentIndex).getCenterTime());
        invalidate();
    }

    private void drawPrograms(Canvas canvas) {
        // With no programs, the title is drawn again, and a selected row posts an info event with
        // a null program and the default name.
        if (programList == null || programList.size() == 0) {
            drawNowName(canvas);
            if(isSelected) {
                EventBus.getDefault().post(new EpgFocusInfoEvent(null, currentTime, nowName));
            }
            return;
        }
        drawBackground(canvas);
        //绘制当前节目
        int size = programList.size();
        int width = getWidth();
        int height = getHeight();
        // The window runs two hours before and after currentTime, and unit is milliseconds per
        // pixel using integer division. For example, a width of 1440 px gives 14,400,000 / 1440 =
        // 10,000 ms, so each pixel is 10 seconds.
        long startTime = currentTime - 2 * 3600 * 1000;
        long endTime = currentTime + 2 * 3600 * 1000;
        //时间取整
        long unit = (endTime - startTime) / width;

        if (currentIndex >= 0 && currentIndex <= size) {
            EpgPrograms epg = programList.get(currentIndex);
            drawProgram(canvas, startTime, endTime, width, height, unit, epg);
        }

        // Walks back from the highlighted program and stops at the first one ending at or before
        // the window start; the early stop relies on the list being in ascending time order.
        for (int i = currentIndex - 1; i >= 0; i--) {
            EpgPrograms epg = programList.get(i);
            long time = epg.getEndTime();
            if (time > startTime) {
                drawProgram(canvas, startTime, endTime, width, height, unit, epg);
            } else {
                break;
            }
        }

        // Walks forward in the same way and stops at the first program beginning at or after the
        // window end.
        for (int i = currentIndex + 1; i < size; i++) {
            EpgPrograms epg = programList.get(i);
            long time = epg.getBeginTime();
            if (time < endTime) {
                drawProgram(canvas, startTime, endTime, width, height, unit, epg);
            } else {
                break;
            }
        }
    }

    //绘制节目的背景
    private void drawProgram(Canvas canvas, long startTime, long endTime, int width, int height, float unit, EpgPrograms program) {
        boolean isDraw = true;
        int left = 0, right = 0, bottom = 0;
        long beginTime = program.getBeginTime();
        long endT = program.getEndTime();
        if (beginTime <= startTime && endT > startTime && endT < endTime) {
            left = 0;
            right = (int) ((endT - startTime) / unit);
            bottom = height;
        } else if (beginTime > startTime && endT <= endTime) {
            left = (int) ((beginTime - startTime) / unit);
            right = (int) ((endT - startTime) / unit);
            bottom = height;
        } else if (endT > endTime && beginTime > startTime && beginTime < endTime) {
            left = (int) ((beginTime - startTime) / unit);
            right = width;
            bottom = height;
        } else if (beginTime < startTime && endTime < endT) {
            right = width;
            bottom = height;
        } else {
            isDraw = false;
        }
        if (isDraw) {
            //节目标题颜色
            if ((beginTime < currentTime && endT > currentTime) || beginTime == currentTime) {
                blockPaint.setColor(focusTopColor);
                int heightHalf = bottom / 2;
                canvas.drawRect(left, 0, right, heightHalf, blockPaint);
                blockPaint.setColor(focusBottomColor);
                canvas.drawRect(left, heightHalf, right, bottom, blockPaint);
                programPaint.setColor(focusTextColor);
                if(isSelected) {
                    EventBus.getDefault().post(new EpgFocusInfoEvent(program, currentTime, ""));
                }
            } else {
                blockPaint.setColor(defaultTopColor);
                int heightHalf = bottom / 2;

                canvas.drawRect(left, 0, right, heightHalf, blockPaint);
                blockPaint.setColor(defaultBottomColor);
                canvas.drawRect(left, heightHalf, right, bottom, blockPaint);
                programPaint.setColor(defaultTextColor);
            }

            linePaint.setColor(Color.BLUE);
            linePaint.setStyle(Paint.Style.FILL);

            // Blue boundary lines run the full height at both edges of the block.
            canvas.drawLine(left, 0, left, height, linePaint);
            canvas.drawLine(right, 0, right, height, linePaint);

            this.drawProgramText(canvas, program, left, right, height);
        }
    }

    /**
     * Puts the begin–end time line above the vertical center and the name below it. When both fit,
     * both start at the x that centers the name. Otherwise both are drawn from the left edge, and
     * any line wider than the block is cut and ends with "...".
     */
    private void drawProgramText(Canvas canvas, EpgPrograms program, int left, int right, int height) {
        String programName = program.getName();
        if (StringUtils.isEmpty(programName)) {
            return;
        }
        String beginDate = program.getBeginDate();
        String endDate = program.getEndDate();
        int width = right - left;
        int centerX = right - width / 2;
        int centerY = height / 2;
        String dateTime = beginDate + "-" + endDate;
        int dateTimeLength = dateTime.length();

        programPaint.getTextBounds(dateTime, 0, dateTimeLength, textBounds);
        float textWidthDate = textBounds.width();
        float textHeightDate = textBounds.height();

        int pNameLength = programName.length();
        programPaint.getTextBounds(programName, 0, pNameLength, textBounds);
        float textWidthProgramName = textBounds.width();
        float textHeightProgram = textBounds.height();

        float yDateTime = centerY - textHeightDate;
        // The name baseline sits below center by 1.75 text heights; for example, a text height of
        // 20 gives centerY + 40 - 5 = centerY + 35.
        float yProgramName = centerY + textHeightProgram * 2 - textHeightProgram / 4;

        if (textWidthProgramName < width && textWidthDate < width) {
            float x = centerX - textWidthProgramName / 2;
            canvas.drawText(dateTime, x, yDateTime, programPaint);
            canvas.drawText(programName, x, yProgramName, programPaint);
        } else {
            if (textWidthDate > width) {
                int sub = fitTextLength(textWidthDate, dateTimeLength, width);
                dateTime = dateTime.substring(0, sub) + "...";
            }
            canvas.drawText(dateTime, left, yDateTime, programPaint);
            if (textWidthProgramName > width) {
                int sub = fitTextLength(textWidthProgramName, pNameLength, width);
                programName = programName.substring(0, sub) + "...";
            }
            canvas.drawText(programName, left, yProgramName, programPaint);
        }
    }

    /**
     * Centers the text horizontally and sets the baseline at centerY + (textHeight + 5) / 2, which
     * places it roughly in the vertical middle.
     */
    private void drawNowName(Canvas canvas) {
        int height = getHeight();
        int centerX = getWidth() / 2;
        int centerY = height / 2;

        String text = nowName;
        if (isLoading) {
            text = loadingText;
        }

        titlePaint.getTextBounds(text, 0, text.length(), textBounds);
        float textWidth = textBounds.width();
        float textHeight = textBounds.height();
        canvas.drawText(text,
                centerX - textWidth / 2,
                centerY + (textHeight + 5) / 2,
                titlePaint);
    }

    /**
     * Chooses currentIndex for seekTime and then recenters currentTime on that program's midpoint;
     * it does nothing without programs.
     */
    private void seekToTime(long seekTime) {
        if (programList == null || programList.size() == 0) {
            return;
        }
        // The date pass scans from the end down to index 1 and picks the latest program whose
        // formatted begin date is contained in the formatted seek date. The flag is cleared first,
        // so only one call makes this pass.
        if (hasSeekTime) {
            hasSeekTime = false;
            String seekDate = TimeUtil.formatDate(seekTime);
            for (int i = programList.size() - 1; i > 0; i--) {
                EpgPrograms epg = programList.get(i);
                String beginTimeDate = TimeUtil.formatDate(epg.getBeginTime());
                if (seekDate.contains(beginTimeDate)) {
                    setCurrentPosition(i);
                    long beginTime = epg.getBeginTime();
                    long endTime = epg.getEndTime();
                    setCurrentTime(endTime - (endTime - beginTime) / 2);
                    return;
                }
            }
        }
        long startTime = seekTime - 2 * 3600 * 1000;
        long endTime = seekTime + 2 * 3600 * 1000;
        EpgPrograms temp = null;
        for (int i = 0; i < programList.size(); i++) {
            EpgPrograms epg = programList.get(i);
            long beginTime = epg.getBeginTime();
            long endT = epg.getEndTime();
            // The first program that contains seekTime and lies inside the window, starts exactly
            // at seekTime, or starts before the window and ends after seekTime is chosen at once.
            if (((beginTime > startTime && beginTime < seekTime)
                    && (endT > seekTime && endT < endTime))
                    || beginTime == seekTime
                    || ((beginTime < startTime && endT > seekTime)
                    || (beginTime < startTime && endT > endTime))) {
                setCurrentPosition(i);
                return;
            }
            // Otherwise, a program becomes a fallback candidate if it ends inside the window
            // before seekTime and is not the current index; the last such candidate wins.
            if (currentIndex == i || beginTime >= seekTime || endT <= startTime || endT >= seekTime) {
                continue;
            }
            int compare = 0;
            if (temp != null) {
                long tempEndTime = temp.getEndTime();
                compare = beginTime < tempEndTime ? -1 : beginTime == tempEndTime ? 0 : 1;
            }
            setCurrentPosition(i);
            temp = epg;
        }

        // If nothing was chosen, the last program is used. The window is then centered on the
        // chosen program's midpoint; for example, 13:00–14:00 gives 13:30.
        if (currentIndex == -1 || currentIndex >= programList.size()) {
            setCurrentPosition(programList.size() - 1);
        }
        EpgPrograms epg = programList.get(currentIndex);
        long beginTime = epg.getBeginTime();
        long endTime1 = epg.getEndTime();
        setCurrentTime(endTime1 - (endTime1 - beginTime) / 2);
    }

    private void setCurrentPosition(int position) {
        this.currentIndex = position;
    }

    /**
     * Every change is saved under the row position, in the static array shared by all views, so it
     * survives rebinding.
     */
    private void setCurrentTime(long time) {
        currentTime = time;
        if (position != -1) {
            sTimeByPosition.put(position, currentTime);
        }
    }

    /**
     * Estimates how many characters fit from the average character width, keeping 50 px of margin,
     * and clamps the result to 0..length. For example, 300 px for 30 characters is 10 px each, so
     * a width of 200 gives 150 / 10 = 15 characters.
     */
    private int fitTextLength(float width, int length, int fitWidth) {
        int lineSize = (int) ((fitWidth - 50) / (width / length));
        if (lineSize < 0) {
            lineSize = 0;
        } else if (lineSize > length) {
            lineSize = length;
        }
        return lineSize;
    }

}
