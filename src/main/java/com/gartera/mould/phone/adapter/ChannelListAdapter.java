/*
 * RecyclerView adapter for one TvTypeBean's content, where each TvTypeContent row shows either a
 * channel or an ad inside the same adapter_channel_list layout. setContents copies the given
 * entries into the adapter's own list and refreshes it. bindHolder switches between the channel
 * and ad views and sets each item's left margin from its position modulo three.
 */
package com.gartera.mould.phone.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartera.bean.response.ad.AdBean;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.bean.response.bean.TvTypeBean;
import com.gartera.bean.response.bean.TvTypeContent;
import com.gartera.mould.phone.R;
import com.gartera.mould.phone.widget.ChannelItemView;
import com.gartera.mould.phone.widget.ChannelListAdView;
import com.zalnotix.tvlayout.ScreenAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChannelListAdapter extends RecyclerView.Adapter {
    private List<TvTypeContent> contents;
    private TvTypeBean tvType;

    /**
     * The tv type is fixed here and passed with every channel to ChannelItemView.setChannel; the
     * content list starts empty.
     */
    public ChannelListAdapter(TvTypeBean tvType) {
        this.tvType = tvType;
        this.contents = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ChannelListViewHolder) holder, position);
    }

    /**
     * It receives the viewType from onCreateViewHolder but always inflates the same layout, so
     * there is only one kind of holder.
     */
    public ChannelListViewHolder inflateHolder(ViewGroup parent, int position) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_channel_list, parent, false);
        return new ChannelListViewHolder(view);
    }

    public void bindHolder(ChannelListViewHolder holder, int position) {
        final TvTypeContent content = contents.get(position);
        final TvChannelBean tvChannel = content.getTvChannelBean();
        final AdBean adBean = content.getAdBean();
        // The channel wins when both are set. When neither is set, the recycled holder keeps the
        // visibility from its previous bind.
        if (tvChannel != null) {
            holder.channelItem.setChannel(tvType, tvChannel);
            holder.adItem.setVisibility(View.GONE);
            holder.channelItem.setVisibility(View.VISIBLE);
        } else if (adBean != null) {
            holder.adItem.setAdBean(adBean);
            holder.channelItem.setVisibility(View.GONE);
            holder.adItem.setVisibility(View.VISIBLE);
        }
        // RecyclerView item layout params extend MarginLayoutParams, so this cast holds.
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // Column 0 gets no left margin, column 1 gets 4 * scaleX and column 2 gets 8 * scaleX,
        // truncated to int. For example, position 5 gives 5 % 3 = 2, so 8 * ScreenAdapter.scaleX.
        final int column = position % 3;
        if (column == 0) {
            layoutParams.leftMargin = 0;
        } else if (column == 1){
            layoutParams.leftMargin = (int) (4 * ScreenAdapter.scaleX);
        } else {
            layoutParams.leftMargin = (int) (8 * ScreenAdapter.scaleX);
        }
        // Setting the params again applies the changed margin.
        holder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    public void setContents(List<TvTypeContent> contents) {
        // Null or empty input just clears the list; the adapter is notified in every case.
        this.contents.clear();
        if (contents != null && contents.size() > 0) {
            this.contents.addAll(contents);
        }
        notifyDataSetChanged();
    }

    class ChannelListViewHolder extends RecyclerView.ViewHolder {
        ChannelListAdView adItem;
        ChannelItemView channelItem;

        public ChannelListViewHolder(View itemView) {
            super(itemView);
            channelItem = itemView.findViewById(R.id.channel_item);
            adItem = itemView.findViewById(R.id.channel_list_ad_view);
        }
    }
}
