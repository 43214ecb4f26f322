/*
 * Binds one channel's program-guide entries. setPrograms replaces the adapter's copy of the
 * programs and the channel together, so every row is bound against the channel its programs belong
 * to.
 */
package com.gartera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gartera.bean.response.bean.EpgPrograms;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.sdk.R;
import com.gartera.ui.widget.live.EpgItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道节目列表适配器
 *
 */
public class EpgProgramAdapter extends BaseAdapter {
    private Context context;
    private List<EpgPrograms> programs;
    private TvChannelBean channel;

    public EpgProgramAdapter(Context context) {
        this.context = context;
        programs = new ArrayList<>();
    }

    public void setPrograms(List<EpgPrograms> programs, TvChannelBean channel) {
        this.programs.clear();
        // The channel is stored even when programs is null, in which case the list stays empty.
        this.channel = channel;
        if (programs != null) {
            this.programs.addAll(programs);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return programs.size();
    }

    @Override
    public Object getItem(int position) {
        return programs.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpgProgramHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.epg_adapter, parent, false);
            holder = new EpgProgramHolder(convertView);
            convertView.setTag(R.color.view_holder_tag, holder);
        } else {
            holder = (EpgProgramHolder) convertView.getTag(R.color.view_holder_tag);
        }
        if (programs.size() > position) {
            // Every row receives the one shared channel along with its own program.
            holder.programItem.setEpgProgram(programs.get(position), channel);
        } else {
            // Rows past the end are bound with both values null.
            holder.programItem.setEpgProgram(null, null);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class EpgProgramHolder {
        EpgItemView programItem;

        public EpgProgramHolder(View view) {
            this.programItem = (EpgItemView) view.findViewById(R.id.epg_content_item);
        }
    }
}
