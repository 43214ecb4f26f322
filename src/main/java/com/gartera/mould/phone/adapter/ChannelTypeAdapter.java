/*
 * Shows channel categories as single-line rows with a selected highlight. It builds on
 * ChannelBaseAdapter, which supplies the context, items, lockMode, selectedChannelId and
 * itemClickListener used here. The constructor picks the text colour selector once from the lock
 * flag, while getView picks the left-line drawable from lockMode on every bind. Clicking a row
 * reports its TvTypeBean, stores its id as selectedChannelId, and rebinds all rows so the
 * highlight moves.
 */
package com.gartera.mould.phone.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.bean.response.bean.TvTypeBean;
import com.gartera.sdk.phone.R;

import java.util.List;

public class ChannelTypeAdapter extends ChannelBaseAdapter<TvTypeBean> {

    /**
     * Chosen once in the constructor from its lock flag and reused for every row.
     */
    private ColorStateList typeColors;

    public ChannelTypeAdapter(Context context, List<TvTypeBean> items, boolean lockMode) {
        super(context, items, lockMode);
        if(lockMode){
            typeColors = ContextCompat.getColorStateList(this.context, R.color.channel_lock_portrait_type_text_selector);
        }else{
            typeColors = ContextCompat.getColorStateList(this.context, R.color.channel_portrait_type_text_selector);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TypeViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_live_channel_protrait_type, parent, false);
            viewHolder = new TypeViewHolder(convertView);
            convertView.setTag(R.color.view_holder_tag, viewHolder);
        } else {
            viewHolder = (TypeViewHolder) convertView.getTag(R.color.view_holder_tag);
        }

        TvTypeBean bean = items.get(position);
        viewHolder.name.setText(bean.getName());
        viewHolder.name.setTextColor(typeColors);
        // Selection is matched by type id, so the highlight stays with the category rather than
        // with a position.
        if(bean.getId() == selectedChannelId){
            viewHolder.item.setSelected(true);
        }else{
            viewHolder.item.setSelected(false);
        }
        if(lockMode){
            viewHolder.leftLine.setBackgroundResource(R.drawable.icon_channel_lock_type_land_selector);
        }else{
            viewHolder.leftLine.setBackgroundResource(R.drawable.icon_channel_type_land_selector);
        }

        // The click handler reads the bean back from this tag instead of capturing the position,
        // so the tag must be set on each bind.
        viewHolder.item.setTag(bean);
        viewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before selectedChannelId changes, so during the callback the
                // adapter still holds the previous selection.
                if(itemClickListener != null){
                    itemClickListener.onItemClick(view, (TvTypeBean)view.getTag(), null);
                }
                selectedChannelId = ((TvTypeBean)view.getTag()).getId();
                // Rebinds every row so the old row loses the selected state and the tapped one
                // gains it.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class TypeViewHolder {
        TextView name;
        ViewGroup item;
        ImageView leftLine;

        public TypeViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.type_name);
            item = (ViewGroup) view.findViewById(R.id.type_item);
            leftLine = (ImageView)view.findViewById(R.id.left_line);
            name.setSingleLine(true);
        }
    }

}
