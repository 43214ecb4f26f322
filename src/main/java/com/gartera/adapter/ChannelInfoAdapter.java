/*
 * Backs the live channel list, where each entry holds either an ad or a channel, and picks which
 * child view of the recycled row to show. Callers replace data with setChannels. They can call
 * requestFocusAt before the list redraws. The next getView for that position turns on the marquee,
 * posts a focus request and clears the pending flag, so focus is taken once.
 */
package com.gartera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gartera.bean.response.ad.AdBean;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.bean.response.bean.TvTypeContent;
import com.gartera.sdk.R;
import com.gartera.ui.view.AdImageView;
import com.gartera.ui.widget.live.ChannelItemView;
import com.gartera.util2.ImageUtil;
import com.zalnotix.tvlayout.TvRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道列表适配器
 *
 */
public class ChannelInfoAdapter extends BaseAdapter {
    private Context context;
    private List<TvTypeContent> channels;
    /**
     * Set by requestFocusAt and cleared only when the target position is bound as a channel row;
     * an ad row at that position does not clear it.
     */
    private boolean focusPending;
    private int focusPosition;

    public ChannelInfoAdapter(Context context) {
        this.context = context;
        channels = new ArrayList<>();
    }

    public void setChannels(List<TvTypeContent> channels) {
        // The adapter keeps its own list and copies into it, so later edits to the caller's list
        // show only after another setChannels; null leaves the list empty.
        this.channels.clear();
        if (channels != null) {
            this.channels.addAll(channels);
        }
        notifyDataSetChanged();
    }

    public void requestFocusAt(int position) {
        this.focusPosition = position;
        this.focusPending = true;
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
        ChannelInfoHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_channel_info, parent, false);
            holder = new ChannelInfoHolder(convertView);
            // The holder is stored under a resource-id key rather than as the plain tag.
            convertView.setTag(R.color.view_holder_tag, holder);
        } else {
            holder = (ChannelInfoHolder) convertView.getTag(R.color.view_holder_tag);
        }
        if (channels.size() > position) {
            TvTypeContent typeContent = (TvTypeContent) channels.get(position);
            AdBean adBean = typeContent.getAdBean();
            TvChannelBean channel = typeContent.getTvChannelBean();
            // The ad wins: an entry holding both an ad and a channel is shown as an ad. The
            // channel item is cleared so a recycled row does not keep the previous channel.
            if (adBean != null){
                holder.setVisibilities(View.GONE,View.VISIBLE);
                holder.channelItem.setChannelInfo(null);
                holder.adRoot.setTag(adBean);
                holder.adImage.setAdBean(adBean);
                ImageUtil.loadImage(context,adBean.getFile(),holder.adImage);
            }else if (channel != null){
                holder.setVisibilities(View.VISIBLE,View.GONE);
                holder.channelItem.setChannelInfo(channel);
                if (focusPending && position == focusPosition) {
                    holder.channelItem.setMarquee(true);
                    // Focus is posted so the request runs after getView has returned and the row
                    // has been added to the list.
                    holder.channelItem.post(new Runnable() {
                        @Override
                        public void run() {
                            holder.channelItem.requestFocus();
                        }
                    });
                    focusPending = false;
                }
            }
        } else {
            // Rows past the end get an empty channel item; visibilities stay as the recycled row
            // left them.
            holder.channelItem.setChannelInfo(null);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ChannelInfoHolder {
        ChannelItemView channelItem;
        TvRelativeLayout adRoot;
        AdImageView adImage;

        public ChannelInfoHolder(View view) {
            this.channelItem = (ChannelItemView) view.findViewById(R.id.channel_info_item);
            this.adImage = (AdImageView) view.findViewById(R.id.channel_item_ad);
            this.adRoot = (TvRelativeLayout) view.findViewById(R.id.channel_item_ad_root);
        }

        /**
         * The first argument applies to the channel item, the second to both ad views.
         */
        private void setVisibilities(int channelItemVisibile,int adVisible){
            channelItem.setVisibility(channelItemVisibile);
            adRoot.setVisibility(adVisible);
            adImage.setVisibility(adVisible);
        }
    }
}
