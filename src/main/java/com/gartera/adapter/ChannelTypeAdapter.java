/*
 * Binds channel-category rows from the adapter's own copy of the type list. selectPositionAt and
 * requestFocusAt each arm a one-shot action. The next getView for that position selects the item
 * or requests focus, then disarms it. Callers therefore set the pending position before the data
 * is redrawn.
 */
package com.gartera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gartera.bean.response.bean.TvTypeBean;
import com.gartera.sdk.R;
import com.gartera.ui.widget.ChannelTypeItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道类型列表适配器
 *
 */
public class ChannelTypeAdapter extends BaseAdapter {
    private Context context;
    private List<TvTypeBean> types;
    /**
     * Armed by selectPositionAt and cleared after the matching row is bound once.
     */
    private boolean selectPending;
    private int selectPosition;
    private boolean focusPending;
    private int focusPosition;

    public ChannelTypeAdapter(Context context) {
        this.context = context;
        types = new ArrayList<>();
    }

    public void setTypes(List<TvTypeBean> types) {
        this.types.clear();
        if (types != null) {
            this.types.addAll(types);
        }
        notifyDataSetChanged();
    }

    public void selectPositionAt(int position) {
        this.selectPosition = position;
        selectPending = true;
    }

    public void requestFocusAt(int position) {
        this.focusPosition = position;
        this.focusPending = true;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelTypeHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_live_type, parent, false);
            holder = new ChannelTypeHolder(convertView);
            convertView.setTag(R.color.view_holder_tag, holder);
        } else {
            holder = (ChannelTypeHolder) convertView.getTag(R.color.view_holder_tag);
        }
        if (types.size() > position) {
            TvTypeBean typeBean = types.get(position);
            holder.typeItem.setChannelType(typeBean);
            // Selection is applied once; afterwards a recycled row keeps whatever selected state
            // its item view already holds.
            if (position == selectPosition && selectPending) {
                holder.typeItem.setSelected(true, true);
                selectPending = false;
            }

            // Focus is requested directly inside getView, not posted as in ChannelInfoAdapter.
            if (position == focusPosition && focusPending) {
                holder.typeItem.requestFocus();
                focusPending = false;
            }
        } else {
            // Positions past the end are bound to no type.
            holder.typeItem.setChannelType(null);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ChannelTypeHolder {
        ChannelTypeItemView typeItem;

        public ChannelTypeHolder(View view) {
            this.typeItem = (ChannelTypeItemView) view.findViewById(R.id.channel_type_item);
        }
    }
}
