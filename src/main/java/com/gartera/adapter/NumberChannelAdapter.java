/*
 * Shows the channels matching a typed number. On every bind it focuses the row whose channel
 * number equals selectedNum and clears focus on the others. One click listener, set through
 * setClickListener, is attached to every row.
 */
package com.gartera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.sdk.R;
import com.gartera.ui.widget.live.NumberChannelItemView;

import java.util.List;

/**
 * 频道列表适配器
 *
 */
public class NumberChannelAdapter extends BaseAdapter {
    private Context context;
    private List<TvChannelBean> channels;
    private String selectedNum;
    private View.OnClickListener clickListener;

    public NumberChannelAdapter(Context context, List<TvChannelBean> channels) {
        this.context = context;
        this.channels = channels;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectedNum(String selectedNum) {
        this.selectedNum = selectedNum;
    }


    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_number_channel, null);
            // The holder goes in the view's plain tag, unlike the other adapters, which key it by
            // a resource id.
            convertView.setTag(new NumberChannelHolder(convertView));
        }
        NumberChannelHolder holder = (NumberChannelHolder) convertView.getTag();
        TvChannelBean channelBean = channels.get(position);
        holder.channelItem.setChannel(channelBean);
        // Reattached on each bind, so recycled rows pick up a listener that was replaced later.
        holder.channelItem.setOnClickListener(clickListener);
        // Compares the number as text. For example, num 12 matches "12" but not "012". selectedNum
        // must be set before the first getView.
        if (selectedNum.equals(channelBean.getNum() + "")) {
            holder.channelItem.requestFocus();
        } else {
            holder.channelItem.clearFocus();
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class NumberChannelHolder {
        NumberChannelItemView channelItem;

        public NumberChannelHolder(View view) {
            this.channelItem = (NumberChannelItemView) view.findViewById(R.id.number_channel_item);
        }
    }
}
