/*
 * Feeds a RecyclerView with video entries, each either a video or an ad, using one layout that
 * holds both views and shows only the one the entry needs. Items live in the adapter's own list:
 * setItems replaces them, appendItems adds to the end and reports only the inserted range, and
 * clearItems empties it. Left margins repeat in a cycle of three positions.
 */
package com.gartera.mould.phone.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartera.bean.response.ad.AdBean;
import com.gartera.bean.response.bean.VideoSourceBean;
import com.gartera.mould.phone.widget.VideoItemAdView;
import com.gartera.mould.phone.widget.VideoItemView;
import com.gartera.sdk.phone.R;
import com.gartera.ui.util.ScreenScaler;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty and is never null; callers' lists are copied into it rather than kept.
     */
    private List<VideoSourceBean> videos = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from inflateHolder.
        bindItem((VideoHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public VideoHolder inflateHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video_list, parent, false);
        VideoHolder holder = new VideoHolder(convertView);
        return holder;
    }

    public void bindItem(VideoHolder holder, int position) {
        VideoSourceBean videoSourceBean = videos.get(position);
        AdBean adBean = videoSourceBean.getAdBean();
        if (adBean != null) {
            holder.videoView.setVisibility(View.GONE);
            holder.adView.setVisibility(View.VISIBLE);
            holder.adView.setAdBean(adBean);
        } else {
            holder.videoView.setVisibility(View.VISIBLE);
            holder.adView.setVisibility(View.GONE);
            holder.videoView.setVideo(videoSourceBean);
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // Margins step through 0, 4 and 8 scaled units by position modulo 3; position 7 gives 7 %
        // 3 = 1 and so a margin of scaleWidth(4).
        int i = position % 3;
        if (i == 0) {
            layoutParams.leftMargin = 0;
        } else if (i == 1) {
            layoutParams.leftMargin = ScreenScaler.getInstance().scaleWidth(4);
        } else {
            layoutParams.leftMargin = ScreenScaler.getInstance().scaleWidth(8);
        }
        // Setting the params back makes the view pick up the changed margin.
        holder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        VideoItemView videoView;
        VideoItemAdView adView;

        public VideoHolder(View itemView) {
            super(itemView);
            adView = (VideoItemAdView) itemView.findViewById(R.id.video_ad);
            videoView = (VideoItemView) itemView.findViewById(R.id.video_item);
        }
    }

    public void clearItems() {
        videos.clear();
        notifyDataSetChanged();
    }

    public void setItems(List<VideoSourceBean> newVideos) {
        videos.clear();
        // A null or empty list just clears the adapter.
        if (newVideos != null && newVideos.size() > 0) {
            videos.addAll(newVideos);
        }
        notifyDataSetChanged();
    }

    public void appendItems(List<VideoSourceBean> newVideos) {
        if (newVideos == null || newVideos.isEmpty()) {
            return;
        }
        // With 6 items held and 3 appended, startPosition is 6 and positions 6 to 8 are reported
        // as inserted.
        int startPosition = videos.size();
        videos.addAll(newVideos);
        notifyItemRangeInserted(startPosition, newVideos.size());
    }

}
