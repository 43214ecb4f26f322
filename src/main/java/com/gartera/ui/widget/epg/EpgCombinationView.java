/*
 * Combines a channel list of programme lines, a day selector, an info text and a clock into one
 * programme guide screen. setData keeps only time-shift channels and feeds them to the list
 * adapter. Line and day views talk to this container through EventBus: focus events update the
 * info text and day highlight, and click events reach the OnProgramClickListener. Day events push
 * a time to every row, and key events move the list selection with a computed scroll offset. While
 * attached, the view is registered on the bus and a one-second clock runs; both stop on detach.
 */
package com.gartera.ui.widget.epg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartera.bean.event.epg.EpgFocusInfoEvent;
import com.gartera.bean.event.epg.EpgLineViewClickEvent;
import com.gartera.bean.event.epg.EpgLineViewKeyEvent;
import com.gartera.bean.event.epg.EpgSelectDayEvent;
import com.gartera.bean.response.bean.EpgPrograms;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.sdk.R;
import com.zalnotix.tvlayout.TvFrameLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Desc : epg 总容器
 */
public class EpgCombinationView extends TvFrameLayout {

    private Context context;
    private EpgDayView dayView;
    private TextView epgInfoView;
    private TextView timeView;
    private ListView listView;
    private EpgChannelAdapter adapter;
    private OnProgramClickListener listener;
    /**
     * Slot, counted from the top of the visible rows, that the selected row is assumed to occupy;
     * scrollToPosition reads it to pick the scroll offset and moves it one step per key press.
     */
    private int visibleIndex = 1;
    /**
     * Time-shift channels from the last setData call; null until then, which makes click and key
     * events return early.
     */
    private List<TvChannelBean> channels;
    /**
     * Row chosen by the last key event; the global focus listener pulls focus back to the line
     * view at this position when focus leaves it for anything but the info view.
     */
    private int selectedPosition;

    private EpgLineView selectedLineView;
    private TextView selectedNameView;
    private TimeUpdater timer;
    /**
     * True when the info view gained focus from a line view, false when it came from the day view;
     * set by the global focus listener and read by the info view's focus handler.
     */
    private boolean lineFocused = false;

    public EpgCombinationView(Context context) {
        super(context);
        initView(context);
    }

    public EpgCombinationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EpgCombinationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        // Inflating with this view as the root attaches the layout's children directly under it.
        View view = View.inflate(context, R.layout.epg2_combination, this);
        listView = (ListView) view.findViewById(R.id.epg_list_view);
        listView.setOnItemSelectedListener(new LineSelectListener());

        epgInfoView = (TextView) findViewById(R.id.epg2_epg_info);
        // The info view works as a pass-through: arriving from a line moves focus on to the day
        // view and clears the text and line highlight, while arriving from the day view sends
        // focus back to the selected line.
        epgInfoView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (lineFocused) {
                        dayView.requestFocus();
                        epgInfoView.setText("");
                        if (selectedLineView != null) {
                            selectedLineView.setSelectColor(false);
                        }
                    } else {
                        if (selectedLineView != null) {
                            selectedLineView.setSelectColor(true);
                            selectedLineView.requestFocus();
                        }
                    }
                }
            }
        });

        dayView = (EpgDayView) view.findViewById(R.id.epg2_day_view);
        timeView = (TextView) view.findViewById(R.id.epg2_combination_time);
        // Fills the clock once so it is not blank before the timer's first tick.
        updateTime();

        getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {

                // Only the view that lost focus is checked, so focus moving between other views
                // leaves lineFocused unchanged.
                if (newFocus != null && newFocus.getId() == R.id.epg2_epg_info) {
                    if (oldFocus instanceof EpgLineView) {
                        lineFocused = true;
                    } else if (oldFocus instanceof EpgDayView) {
                        lineFocused = false;
                    }
                } else if (oldFocus instanceof EpgLineView) {
                    EpgLineView lineView = ((EpgLineView) oldFocus);
                    // Keeps focus on the selected row when it would move from that row's line view
                    // to any view other than the info view.
                    if (lineView.getItemPosition() == selectedPosition) {
                        oldFocus.requestFocus();
                    }
                }
            }
        });

    }

    public void setData(List<TvChannelBean> channels) {
        // Channels that are not time-shift are dropped; an empty input leaves an empty list.
        List<TvChannelBean> cs = new ArrayList<>();
        for (TvChannelBean tv : channels) {
            if (tv.isTimeShift()) {
                cs.add(tv);
            }
        }
        this.channels = cs;
        // The adapter is built and attached on the first call only; every call then notifies it.
        if (adapter == null) {
            adapter = new EpgChannelAdapter(context, cs);
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    public OnProgramClickListener getListener() {
        return listener;
    }

    public void setListener(OnProgramClickListener listener) {
        this.listener = listener;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EpgFocusInfoEvent event) {
        if (null == dayView) return;
        EpgPrograms p = event.getPrograms();
        // Without programmes the event's own text is shown; with one, the day highlight follows
        // the programme's begin time.
        if (p == null) {
            epgInfoView.setText(event.getText());
            dayView.setCurrentTime(event.getCurrentTime());
        } else {
            dayView.setCurrentTime(p.getBeginTime());
            // Info line is the date of the event's current time, then the programme's begin and
            // end dates, then its name, separated by double tabs.
            String info = formatTime(event.getCurrentTime(), "yyyy-MM-dd") + "\t\t" + p.getBeginDate() + "-" + p.getEndDate() + "\t\t" + p.getName();
            epgInfoView.setText(info);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EpgLineViewClickEvent event) {
        EpgPrograms program = event.getPrograms();
        if (program == null || channels == null || channels.size() == 0 || event.getItemPosition() > channels.size()) {
            return;
        }
        long beginTime = program.getBeginTime();
        // Only programmes that began at least 60000 ms before now can be played: one that began 30
        // s ago, or a future one, gets the error toast instead.
        if (beginTime > (System.currentTimeMillis() - 60000L)) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.epg_play_time_error), Toast.LENGTH_LONG).show();
            return;
        }
        int itemPosition = event.getItemPosition();
        TvChannelBean tv = channels.get(itemPosition);
        if (tv == null) return;
        // The listener is called only when the channel at the event's position has the event's id
        // and a listener is set.
        if (tv.getId() == event.getId() && listener != null) {
            listener.onProgramClick(tv, beginTime);
        }
    }

    private void updateTime() {
        String timeText = formatTime(System.currentTimeMillis(), "yyyy-MM-dd\nHH:mm:ss");
        timeView.setText(timeText);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EpgSelectDayEvent event) {
        // Rows already on screen get the new time directly; the adapter is given the same time as
        // well.
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = listView.getChildAt(i);
            if (childView == null) continue;
            View epg2LineView = childView.findViewById(R.id.epg2_line_view);
            if (epg2LineView != null && epg2LineView instanceof EpgLineView) {
                EpgLineView lineView = (EpgLineView) epg2LineView;
                lineView.setCurrent(event.getTime());
            }
        }

        adapter.setCurrent(event.getTime());
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EpgLineViewKeyEvent event) {
        if (listView == null || channels == null || channels.size() == 0) {
            return;
        } else {
            // Moves one row from the list's current selection: up subtracts 1, down adds 1.
            int position = listView.getSelectedItemPosition();
            if (event.isUp()) {
                position--;
            } else {
                position++;
            }
            // Moving up from row 0 hands focus to the info view, which then forwards it to the day
            // view.
            if (position < 0) {
                epgInfoView.requestFocus();
                return;
            } else if (position < 0) {
                position = 0;
            } else if (position >= channels.size()) {
                // Down past the end stays on the last row: with 10 channels, selection 9 plus one
                // becomes 10 and is clamped back to 9.
                position = channels.size() - 1;
            }
            selectedPosition = position;
            scrollToPosition(event.isUp(), position);
        }
    }

    private void scrollToPosition(boolean isUp, int position) {
        if (position > channels.size() - 1) {
            // 最后一个
            if (selectedLineView != null) {
                selectedLineView.requestFocus();
            }
            return;
        }

        // The pixel offset from the list top for setSelectionFromTop is derived from visibleIndex,
        // the number of rows now visible and the adapter's row height.
        int listViewHeight = listView.getHeight();

        int last = listView.getLastVisiblePosition();
        int first = listView.getFirstVisiblePosition();
        final int allItemCount = last - first + 1;
        int itemHeight = adapter.getItemHeight();

        final int baseFromTop;
        if (isUp) {
            if (visibleIndex == allItemCount) {
                visibleIndex = allItemCount - 2;
            }
            // 向上，从第top-1位开始显示，如果超出屏幕则从第0位开始显示
            // 剩余显示的item
            int needShowItemCount = allItemCount - visibleIndex;
            // Example with list height 500, row height 100, first 0 and last 4 (5 rows) and
            // visibleIndex 3: two rows remain, so the offset is 500 - 200 = 300, and visibleIndex
            // drops to 2.
            int top = listViewHeight - itemHeight * needShowItemCount;
            baseFromTop = top >= 0 ? top : 0;
            visibleIndex--;
            if (visibleIndex < 0) visibleIndex = 0;
        } else {
            if (visibleIndex == 0) {
                visibleIndex = 1;
            }
            // 向下，从0位开始显示，如果显示的项目个数超出屏幕显示的数量，则显示最后一个
            int top = itemHeight * visibleIndex;
            visibleIndex++;
            if (visibleIndex > allItemCount) {
                visibleIndex = allItemCount;
            }
            // 是否超出屏幕
            baseFromTop = listViewHeight < (top + itemHeight) ? listViewHeight - itemHeight : top;
        }
        listView.setSelectionFromTop(position, baseFromTop);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration happens on attach and unregistration on detach, so events reach this view
        // only while it is attached.
        EventBus.getDefault().register(this);
        // A new updater is created on each attach; stop on detach removes its pending callback.
        timer = new TimeUpdater();
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.stop();
        }
    }

    private String formatTime(long time, String pattern) {
        Date date = new Date(time);
        // A new formatter per call, using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public interface OnProgramClickListener {
        void onProgramClick(TvChannelBean tv, long beginTime);
    }

    private class TimeUpdater implements Runnable {

        /**
         * Updates the clock and reposts itself, ticking about once per second until stop is
         * called.
         */
        @Override
        public void run() {
            updateTime();
            start();
        }

        void start() {
            // Removing any pending callback first keeps at most one tick queued, even if start
            // runs twice.
            stop();
            postDelayed(this, 1000);
        }

        void stop() {
            removeCallbacks(this);
        }
    }

    /**
     * Moves the highlight from the previously selected row to the newly selected one and gives the
     * new row's line view focus.
     */
    private class LineSelectListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (selectedLineView != null) {
                selectedLineView.setSelectColor(false);
            }
            if (selectedNameView != null) {
                selectedNameView.setSelected(false);
            }
            // With no row view, the old highlight is cleared but the old references are kept.
            if (view == null) {
                return;
            }

            View childLineView = view.findViewById(R.id.epg2_line_view);
            View childNameView = view.findViewById(R.id.epg2_adapter_name);
            if (childNameView != null) {
                childNameView.setSelected(true);
                selectedNameView = (TextView) childNameView;
            }

            if (childLineView != null) {
                EpgLineView lineView = (EpgLineView) childLineView;
                lineView.setSelectColor(true);
                selectedLineView = lineView;
                lineView.requestFocus();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
