/*
 * Binds a channel list in which each entry holds either a TV channel or an ad, reusing one row
 * layout that contains both a channel section and an ad view and showing whichever the entry
 * carries. Styling depends on the lockMode chosen at construction: text colours here, and the
 * favourite icon and number background in each row. The row whose channel id equals
 * selectedChannelId is drawn selected with scrolling text. Clicks on the row and its favourite
 * icon go to this adapter's inherited click listener, and view tags carry the channel to it.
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

import com.gartera.bean.response.ad.AdBean;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.bean.response.bean.TvTypeContent;
import com.gartera.mould.phone.widget.ChannelAdView;
import com.gartera.sdk.phone.R;
import com.gartera.util2.EpgNowLoader;
import com.zalnotix.tvlayout.ScreenAdapter;

import java.util.List;

public class ChannelAdapter extends ChannelBaseAdapter<TvTypeContent> {
    private ColorStateList textColors;

    public ChannelAdapter(Context context, List<TvTypeContent> list, boolean lockMode) {
        super(context, list, lockMode);
        // The text colour selector is resolved once here and shared by every row, instead of being
        // looked up on each bind.
        if (lockMode) {
            textColors = ContextCompat.getColorStateList(this.context, R.color.phone_channel_lock_text_selector);
        } else {
            textColors = ContextCompat.getColorStateList(this.context, R.color.phone_channel_text_selector);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the end of the list get back the recycled view unchanged.
        if (position >= items.size()) {
            return convertView;
        }

        ChannelHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_channel_phone_info, parent, false);
            holder = new ChannelHolder(convertView);
            // Storing the holder under a resource-id key leaves the view's plain tag free for
            // other uses.
            convertView.setTag(R.color.view_holder_tag, holder);
        } else {
            holder = (ChannelHolder) convertView.getTag(R.color.view_holder_tag);
        }
        TvTypeContent content = items.get(position);
        TvChannelBean tvChannelBean = content.getTvChannelBean();
        final AdBean adBean = content.getAdBean();
        if (tvChannelBean != null) {
            holder.itemContainer.setVisibility(View.VISIBLE);
            holder.adView.setVisibility(View.GONE);
            // A selected row switches to marquee ellipsizing, and selecting the container also
            // selects its child text views, which a marquee needs before it scrolls.
            if (tvChannelBean.getId() == selectedChannelId) {
                holder.infoView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder.itemContainer.setSelected(true);
                final ChannelHolder target = holder;
                // Posting defers the focus call until the row has been laid out and attached.
                holder.nameView.post(new Runnable() {
                    @Override
                    public void run() {
                        // let the marquee run as if the window had focus
                        target.nameView.onWindowFocusChanged(true);
                        target.infoView.onWindowFocusChanged(true);
                    }
                });
            } else {
                // Unselected rows go back to a trailing ellipsis, which also clears a marquee left
                // over from a recycled row.
                holder.infoView.setEllipsize(TextUtils.TruncateAt.END);
                holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
                holder.itemContainer.setSelected(false);
            }
            // The shared loader fills infoView with text for this channel, keyed by channel id.
            EpgNowLoader.getInstance().load(tvChannelBean.getId(), holder.infoView);
            // Appending an empty string turns the channel number into text for setText.
            holder.numberView.setText(tvChannelBean.getNum() + "");
            holder.nameView.setText(tvChannelBean.getName());
            holder.nameView.setTextColor(textColors);
            // Lock mode and normal mode use different favourite and number-background drawables,
            // and each branch sets both, so a recycled row never keeps the other mode's images.
            if (lockMode) {
                if (tvChannelBean.isFav()) {
                    holder.collectIcon.setImageResource(R.drawable.love_added_selector);
                } else {
                    holder.collectIcon.setImageResource(R.drawable.icon_love_not_add);
                }
                holder.numberView.setBackgroundResource(R.drawable.channel_number_lock_land_selector);
            } else {
                if (tvChannelBean.isFav()) {
                    holder.collectIcon.setImageResource(R.drawable.portrait_collection_selector);
                } else {
                    holder.collectIcon.setImageResource(R.drawable.portrait_no_collection);
                }
                holder.numberView.setBackgroundResource(R.drawable.channel_number_land_selector);
            }
            if (tvChannelBean.isHaveLock()) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
            }
            // Tags carry the channel and its row position to the click handler, since one listener
            // object serves every row.
            holder.itemContainer.setTag(tvChannelBean);
            holder.itemContainer.setTag(positionKey, position);
            holder.collectIcon.setTag(tvChannelBean);
            holder.collectIcon.setOnClickListener(this);
            holder.itemContainer.setOnClickListener(this);
        }
        // 广告
        else if (adBean != null) {
            // When the entry is an ad, the channel section is hidden; if an entry has neither a
            // channel nor an ad, the row keeps whatever it last showed.
            holder.itemContainer.setVisibility(View.GONE);
            holder.adView.setVisibility(View.VISIBLE);
            holder.adView.setAdBean(adBean);
        }

        return convertView;
    }

    class ChannelHolder {
        TextView numberView;
        ChannelAdView adView;
        TextView nameView;
        ViewGroup itemContainer;
        ImageView collectIcon;
        TextView infoView;
        ImageView lockIcon;

        public ChannelHolder(View view) {
            numberView = (TextView) view.findViewById(R.id.channel_number);
            adView = (ChannelAdView) view.findViewById(R.id.channel_ad);
            nameView = (TextView) view.findViewById(R.id.channel_name);
            itemContainer = (ViewGroup) view.findViewById(R.id.channel_item);
            collectIcon = (ImageView) view.findViewById(R.id.channel_collect);
            infoView = (TextView) view.findViewById(R.id.channel_info);
            lockIcon = (ImageView) view.findViewById(R.id.channel_lock);
            nameView.setSingleLine(true);
            infoView.setSingleLine(true);
            // The name width cap scales with the screen: with ScreenAdapter.scaleX at 1.5 it is
            // 369 pixels, and the cast drops any fraction.
            nameView.setMaxWidth((int) (ScreenAdapter.scaleX * 246.0F));
        }
    }
}
