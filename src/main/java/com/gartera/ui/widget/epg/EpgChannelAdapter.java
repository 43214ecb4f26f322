/*
 * Backs a list of EPG channel rows, each showing the channel number and name separated by a tab
 * above an EpgLineView timeline that starts loading that channel's programs when the row is bound.
 * A recycled row has its timeline reset before it is rebound. A time passed to setCurrentTime is
 * applied to each row bound after that call. The last bound row is kept so a caller can read the
 * row height once layout has happened.
 */
package com.gartera.ui.widget.epg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.sdk.R;

import java.util.List;

public class EpgChannelAdapter extends BaseAdapter {

    private Context context;
    private List<TvChannelBean> channels;
    private View lastView;
    private boolean initialized = false;
    private int cachedHeight;
    private long currentTime;

    EpgChannelAdapter(Context context, List<TvChannelBean> channels) {
        this.channels = channels;
        this.context = context;
    }

    @Override
    public int getCount() {
        return null == channels ? 0 : channels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise the position must be within range.
        return channels == null || channels.isEmpty() ? null : channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.epg2_adapter_list_view, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Clears the previous channel's programs and highlight so a recycled row does not
            // briefly show the old schedule.
            holder.lineView.reset();
        }

        TvChannelBean channel = channels.get(position);
        String name = channel.getNum() + "\t" + channel.getName();
        holder.nameView.setText(name);
        holder.lineView.setEpg(position, channel.getId());
        lastView = convertView;
        // Zero means no time has been pushed, and the row keeps the time it works out for itself
        // after loading.
        if (0L != currentTime) {
            holder.lineView.setCurrent(currentTime);
        }
        return convertView;
    }

    public int getItemHeight() {
        // The height is cached after the first nonzero read. Until a bound row has been laid out
        // it reads 0, so early calls return 0 and measure again on the next call.
        if (cachedHeight != 0) {
            return cachedHeight;
        }
        int height = 0;
        if (lastView != null) {
            cachedHeight = lastView.getHeight();
            return cachedHeight;
        }
        return height;
    }

    /**
     * Only rows bound after this call pick up the time; rows already on screen keep theirs.
     */
    public void setCurrentTime(long time) {
        this.currentTime = time;
    }

    static class ViewHolder {
        TextView nameView;
        EpgLineView lineView;

        ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.epg2_adapter_name);
            lineView = (EpgLineView) view.findViewById(R.id.epg2_line_view);
        }
    }
}
