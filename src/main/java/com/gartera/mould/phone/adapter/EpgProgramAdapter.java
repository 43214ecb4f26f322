/*
 * Shows a programme guide in a RecyclerView. Each row gets the programme name and begin date from
 * an EpgPrograms entry. A play status of 1 shows the status label and marks the row selected. The
 * adapter keeps the list it was given, so callers notify it after changing that list.
 */
package com.gartera.mould.phone.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartera.bean.response.bean.EpgPrograms;
import com.gartera.sdk.phone.R;

import java.util.List;

public class EpgProgramAdapter extends RecyclerView.Adapter<EpgProgramAdapter.EpgViewHolder> {

    private List<EpgPrograms> programs;

    public EpgProgramAdapter(List<EpgPrograms> programs) {
        this.programs = programs;
    }

    @Override
    public EpgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_epg_item, parent, false);
        EpgViewHolder viewHolder = new EpgViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(EpgViewHolder holder, int position) {
        EpgPrograms bean = programs.get(position);
        holder.name.setText(bean.getName());
        holder.beginTime.setText(bean.getBeginDate());
        // Both branches set visibility and selection, so a recycled row never keeps the state of
        // the programme it showed before.
        if(bean.getPlayStatus() == 1){
            holder.status.setVisibility(View.VISIBLE);
            holder.itemView.setSelected(true);
        }else{
            holder.status.setVisibility(View.GONE);
            holder.itemView.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    class EpgViewHolder extends RecyclerView.ViewHolder {

        TextView beginTime;
        TextView name;
        TextView status;

        public EpgViewHolder(View itemView) {
            super(itemView);
            beginTime = (TextView)itemView.findViewById(R.id.epg_time);
            name = (TextView)itemView.findViewById(R.id.epg_name);
            status = (TextView)itemView.findViewById(R.id.epg_status);
            // Keeps programme names to a single line.
            name.setSingleLine();
        }

    }

}
