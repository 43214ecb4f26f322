/*
 * Lists channel categories as single-line rows, highlighting the row whose id equals
 * selectedChannelId and scrolling its name. Tapping a row reports the category to
 * itemClickListener, if one is set, then makes that category the selected one and redraws the
 * whole list so the highlight moves. Colours and the left line drawable follow the lockMode chosen
 * at construction.
 */
package com.gartera.mould.phone.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.bean.response.bean.TvTypeBean;
import com.gartera.sdk.phone.R;

import java.util.List;

public class TypeAdapter extends ChannelBaseAdapter<TvTypeBean> {
    private ColorStateList textColors;

    public TypeAdapter(Context context, List<TvTypeBean> list, boolean lockMode) {
        super(context, list, lockMode);
        if (lockMode) {
            textColors = ContextCompat.getColorStateList(this.context, R.color.phone_channel_lock_text_selector);
        } else {
            textColors = ContextCompat.getColorStateList(this.context, R.color.phone_channel_text_selector);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TypeHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_live_phone_type, parent, false);
            holder = new TypeHolder(convertView);
            convertView.setTag(R.color.view_holder_tag, holder);
        } else {
            holder = (TypeHolder) convertView.getTag(R.color.view_holder_tag);
        }

        // Any exception thrown while binding is caught and ignored, and the row is returned as far
        // as it was bound.
        try {
            TvTypeBean tvTypeBean = items.get(position);
            // A marquee scrolls only in a selected view whose window reports focus; the posted
            // call supplies the focus once the row is laid out, and selecting the container
            // selects the name.
            if (tvTypeBean.getId() == selectedChannelId) {
                holder.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                final TypeHolder target = holder;
                holder.nameView.post(new Runnable() {
                    @Override
                    public void run() {
                        target.nameView.onWindowFocusChanged(true);
                    }
                });
                holder.itemContainer.setSelected(true);
            } else {
                // Rows that are not selected get a trailing ellipsis, which also undoes a marquee
                // left from recycling.
                holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
                holder.itemContainer.setSelected(false);
            }
            holder.nameView.setText(tvTypeBean.getName());
            if (lockMode) {
                holder.leftLine.setBackgroundResource(R.drawable.icon_channel_lock_type_land_selector);
            } else {
                holder.leftLine.setBackgroundResource(R.drawable.icon_channel_type_land_selector);
            }

            holder.nameView.setTextColor(textColors);
            holder.itemContainer.setTag(tvTypeBean);
            // A new listener is set on each bind, and it reads the category from the view tag, so
            // it acts on whichever category the row shows at click time.
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        TvTypeBean tag = (TvTypeBean) v.getTag();
                        itemClickListener.onItemClick(v, tag, null);
                    }
                    // The selection is updated after the callback runs, so the listener still sees
                    // the old selectedChannelId.
                    selectedChannelId = ((TvTypeBean) v.getTag()).getId();
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {

        }

        return convertView;
    }

    class TypeHolder {
        TextView nameView;
        ViewGroup itemContainer;
        ImageView leftLine;

        public TypeHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.type_name);
            itemContainer = (ViewGroup) view.findViewById(R.id.type_item);
            leftLine = (ImageView) view.findViewById(R.id.left_line);
            nameView.setSingleLine(true);
        }
    }
}
