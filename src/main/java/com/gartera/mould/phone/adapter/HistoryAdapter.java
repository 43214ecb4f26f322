/*
 * Shows watch-history entries in a three-column grid. Each item is a HistoryItemView given its
 * entry and the current selection mode, and the item's left margin is set from its column on every
 * bind. Toggling selection mode rebinds all items so each view receives the new mode.
 */
package com.gartera.mould.phone.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartera.bean.response.bean.CollectionHistoryBean;
import com.gartera.mould.phone.widget.HistoryItemView;
import com.gartera.sdk.phone.R;
import com.gartera.ui.util.ScreenAdapter;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private List<CollectionHistoryBean> histories;
    private boolean selectionMode;

    public HistoryAdapter(List<CollectionHistoryBean> histories) {
        this.histories = histories;
    }

    /**
     * notifyDataSetChanged makes items that are already on screen rebind with the new mode right
     * away.
     */
    public void setSelectionMode(boolean isOnSelection) {
        this.selectionMode = isOnSelection;
        notifyDataSetChanged();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_history_video, parent, false);
        HistoryViewHolder viewHolder = new HistoryViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        holder.videoItem.setVideo(histories.get(position), selectionMode);

        // Three items per row: the second and third columns get a growing left offset
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // For example, position 7 gives 7 % 3 = 1 and scaleWidth(4), position 5 gives 2 and
        // scaleWidth(8), and position 6 gives 0 and no margin; the margin is set on every bind
        // because recycled views keep their last one.
        int mod = position % 3;
        if (mod == 0) {
            lp.leftMargin = 0;
        } else if (mod == 1) {
            lp.leftMargin = ScreenAdapter.getInstance().scaleWidth(4);
        } else {
            lp.leftMargin = ScreenAdapter.getInstance().scaleWidth(8);
        }
        holder.itemView.setLayoutParams(lp);

    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {

        HistoryItemView videoItem;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            videoItem = (HistoryItemView) itemView.findViewById(R.id.video_item);
        }
    }

}
