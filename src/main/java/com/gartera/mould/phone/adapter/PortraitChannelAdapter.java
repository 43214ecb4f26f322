/*
 * Binds TvTypeContent items on top of ChannelBaseAdapter, showing each one as a channel row or an
 * ad view. A channel row shows number, name, info text via EpgNowLoader, a favourite icon and a
 * lock icon, and is drawn selected when its id equals selectedChannelId. The row, favourite and
 * guide views get the channel bean as tag and this adapter as click listener, so the base onClick
 * handles selection, favourite toggling and the guide event. lockMode, fixed at construction,
 * picks other text colours and drawables.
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

import com.gartera.bean.response.ad.AdBean;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.bean.response.bean.TvTypeContent;
import com.gartera.mould.phone.widget.ChannelAdView;
import com.gartera.sdk.phone.R;
import com.gartera.util2.EpgNowLoader;
import com.zalnotix.tvlayout.ScreenAdapter;

import java.util.List;

public class PortraitChannelAdapter extends ChannelBaseAdapter<TvTypeContent> {
    private ColorStateList textColors;

    public PortraitChannelAdapter(Context context, List<TvTypeContent> items, boolean lockMode) {
        super(context, items, lockMode);
        // The text colour selector is chosen once from lockMode and shared by every row.
        if (lockMode) {
            textColors = ContextCompat.getColorStateList(context, R.color.channel_lock_portrait_type_text_selector);
        } else {
            textColors = ContextCompat.getColorStateList(context, R.color.channel_portrait_type_text_selector);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PortraitChannelViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_portrait_channel_info, parent, false);
            holder = new PortraitChannelViewHolder(convertView);
            // The holder goes under a keyed tag so it cannot collide with the plain tags set to
            // the channel bean below.
            convertView.setTag(R.color.view_holder_tag, holder);
        } else {
            holder = (PortraitChannelViewHolder) convertView.getTag(R.color.view_holder_tag);
        }
        // Any exception while binding is printed, and the row is returned as far as it was bound.
        try {
            final TvTypeContent content = items.get(position);
            final TvChannelBean bean = content.getTvChannelBean();
            final AdBean ad = content.getAdBean();
            if (bean != null) {
                holder.itemContainer.setVisibility(View.VISIBLE);
                holder.adView.setVisibility(View.GONE);
                // The selected state drives the selectors. It is cleared explicitly on the other
                // rows because rows are recycled.
                if (bean.getId() == selectedChannelId) {
                    holder.itemContainer.setSelected(true);
                } else {
                    holder.itemContainer.setSelected(false);
                }
                // Concatenation turns the number into text instead of a resource id lookup.
                holder.numberView.setText(bean.getNum() + "");
                holder.nameView.setText(bean.getName() + "");
                holder.nameView.setTextColor(textColors);
                // Lock mode swaps both the favourite icon pair and the number background; within
                // each mode, the favourite flag picks between the two icons.
                if (lockMode) {
                    if (bean.isFav()) {
                        holder.collectView.setImageResource(R.drawable.love_added_selector);
                    } else {
                        holder.collectView.setImageResource(R.drawable.icon_love_not_add);
                    }
                    holder.numberView.setBackgroundResource(R.drawable.channel_number_lock_selector);
                } else {
                    if (bean.isFav()) {
                        holder.collectView.setImageResource(R.drawable.portrait_collection_selector);
                    } else {
                        holder.collectView.setImageResource(R.drawable.portrait_no_collection);
                    }
                    holder.numberView.setBackgroundResource(R.drawable.channel_number_selector);
                }
                // The lock icon shows only when isHaveLock is true; it is hidden otherwise so a
                // recycled row does not keep it.
                if (bean.isHaveLock()) {
                    holder.lockView.setVisibility(View.VISIBLE);
                } else {
                    holder.lockView.setVisibility(View.GONE);
                }
                // Passes the channel id and the info view to EpgNowLoader for the row's info text.
                EpgNowLoader.getInstance().load(bean.getId(), holder.infoView);
                // These tags are what ChannelBaseAdapter.onClick reads. The holder finds these
                // views by the same ids that onClick dispatches on, and the position is stored
                // under positionKey.
                holder.itemContainer.setTag(bean);
                holder.itemContainer.setTag(ChannelBaseAdapter.positionKey, position);
                holder.collectView.setTag(bean);
                holder.collectView.setOnClickListener(this);
                holder.itemContainer.setOnClickListener(this);
                holder.epgView.setTag(bean);
                holder.epgView.setOnClickListener(this);
            } else if (ad != null) {
                // Ad rows hide the channel container and show the ad; when an item has neither,
                // the recycled row stays as it was.
                holder.itemContainer.setVisibility(View.GONE);
                holder.adView.setVisibility(View.VISIBLE);
                holder.adView.setAdBean(ad);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class PortraitChannelViewHolder {
        TextView nameView;
        ChannelAdView adView;
        TextView numberView;
        TextView infoView;
        ImageView collectView;
        ViewGroup itemContainer;
        ImageView lockView;
        ImageView epgView;

        /**
         * Name and info are kept to a single line, and the name width is capped at 280 * scaleX.
         */
        public PortraitChannelViewHolder(View itemView) {
            nameView = itemView.findViewById(R.id.channel_name);
            adView = itemView.findViewById(R.id.channel_ad);
            numberView = itemView.findViewById(R.id.channel_number);
            infoView = itemView.findViewById(R.id.channel_info);
            collectView = itemView.findViewById(R.id.channel_collect);
            itemContainer = itemView.findViewById(R.id.channel_item);
            lockView = itemView.findViewById(R.id.channel_lock);
            epgView = itemView.findViewById(R.id.channel_epg);
            nameView.setSingleLine(true);
            infoView.setSingleLine(true);
            nameView.setMaxWidth((int) (280 * ScreenAdapter.scaleX));
        }
    }
}
