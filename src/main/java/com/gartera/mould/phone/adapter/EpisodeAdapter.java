/*
 * Lists a video's episodes as numbered cells in a RecyclerView and highlights the chosen one.
 * Tapping a cell makes that episode the selection and posts a VodPlayEvent for it on the default
 * EventBus. selectedEpisode is shared between binding and click handling. compact is read only
 * when a holder is created, so it affects holders built after it is set. Non-compact cells get the
 * pop-up background and text colours; compact ones only lose their vertical margins.
 */
package com.gartera.mould.phone.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartera.bean.event.VodPlayEvent;
import com.gartera.bean.response.bean.EpisodeInfo;
import com.gartera.sdk.phone.R;

import de.greenrobot.event.EventBus;

import java.util.List;

public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder> {

    private List<EpisodeInfo> episodes;
    private EpisodeInfo selectedEpisode;

    private boolean compact;

    /**
     * Captured in onCreateViewHolder just before the holder is built, because the holder
     * constructor needs it to load the colour selector.
     */
    private Context context;

    public EpisodeAdapter(List<EpisodeInfo> episodes){
        this.episodes = episodes;
    }

    /**
     * Matched by getId() during binding; while it is null, every cell is shown unselected.
     */
    public void setSelectedEpisode(EpisodeInfo selectedEpisode){
        this.selectedEpisode = selectedEpisode;
    }

    public void setCompact(boolean compact){
        this.compact = compact;
    }

    @Override
    public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_episode_horizontal, parent, false);
        EpisodeViewHolder viewHolder = new EpisodeViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(EpisodeViewHolder holder, int position) {
        final EpisodeInfo episode =  episodes.get(position);
        // The sort value becomes the cell text, e.g. sort 3 shows "3".
        holder.episodeText.setText(episode.getSort() + "");
        if(selectedEpisode != null) {
            if (selectedEpisode.getId() == episode.getId()) {
                holder.item.setSelected(true);
            } else {
                holder.item.setSelected(false);
            }
        }else{
            holder.item.setSelected(false);
        }

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is updated before the rebind so every cell is redrawn against the
                // tapped episode, and the posted event carries that same episode.
                selectedEpisode = episode;
                notifyDataSetChanged();
                EventBus.getDefault().post(new VodPlayEvent(selectedEpisode));
            }
        });
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    class EpisodeViewHolder extends RecyclerView.ViewHolder {

        View item;
        TextView episodeText;
        public EpisodeViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.episode_item);
            episodeText = (TextView)itemView.findViewById(R.id.episode);
            // Compact cells zero their top and bottom margins in place; the cast requires the
            // item's layout params to be margin params.
            if(compact) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) item.getLayoutParams();
                lp.topMargin = 0;
                lp.bottomMargin = 0;
                item.setLayoutParams(lp);
            }else{
                // The pop-up selectors load through the context captured in onCreateViewHolder.
                item.setBackgroundResource(R.drawable.bg_select_episode_selector_pop);
                ColorStateList textColors = ContextCompat.getColorStateList(context, R.color.episode_text_selector_pop);
                episodeText.setTextColor(textColors);
            }
        }
    }

}
