/*
 * Lists the days offered for time-shifted program guides, counting back from today. The list is
 * built in the constructor. On each notifyDataSetChanged it is built again if the current date
 * differs from the date captured in the constructor.
 */
package com.gartera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gartera.bean.EpgDate;
import com.gartera.config.PlayConfig;
import com.gartera.util.DateUtils;
import com.gartera.util.EpgDateFactory;
import com.gartera.sdk.R;
import com.gartera.ui.widget.live.EpgDayItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 日期列表适配器
 *
 */
public class EpgDayAdapter extends BaseAdapter {
    private Context context;
    private List<EpgDate> days;
    /**
     * The date captured in the constructor; refreshIfDayChanged compares against it and does not
     * update it.
     */
    private String today;

    public EpgDayAdapter(Context context) {
        this.context = context;
        days = new ArrayList<>();
        today = DateUtils.getTodayDate();
        loadDays();
    }

    private void refreshIfDayChanged() {
        String currentDay = DateUtils.getTodayDate();
        if (!currentDay.equals(today)) {
            loadDays();
        }
    }

    private void loadDays() {
        days.clear();

        // Offsets run 0, -1, … down to 1 - N, where N is the time-shift day count. For example, N
        // = 3 gives 0, -1, -2, today first; N of zero or less gives an empty list.
        for (int i = 0; i > -PlayConfig.getInstance().getTimeShiftDay(); i--) {
            days.add(EpgDateFactory.createEpgDate(i, context));
        }
    }

    @Override
    public void notifyDataSetChanged() {
        refreshIfDayChanged();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpgDayHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.epg_day_adapter, parent, false);
            holder = new EpgDayHolder(convertView);
            convertView.setTag(R.color.view_holder_tag, holder);
        } else {
            holder = (EpgDayHolder) convertView.getTag(R.color.view_holder_tag);
        }

        // Rows past the end are bound to no date.
        if (days.size() > position) {
            holder.dayItem.setDateInfo(days.get(position));
        } else {
            holder.dayItem.setDateInfo(null);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class EpgDayHolder {
        EpgDayItemView dayItem;

        public EpgDayHolder(View view) {
            this.dayItem = (EpgDayItemView) view.findViewById(R.id.epg_day_item);
        }
    }
}
