/*
 * Shows one row of filter labels and keeps one selected label, with the selected state stored on
 * the label beans themselves. Binding copies each bean's flag onto its row and remembers the
 * selected bean. Tapping another label clears the old flag, sets the new one, rebinds, and reports
 * the label together with the index given at construction. Tapping the label that is already
 * selected does nothing.
 */
package com.gartera.mould.phone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartera.bean.response.TagResponse;
import com.gartera.sdk.phone.R;

import java.util.List;

public class FilterCategoryAdapter extends RecyclerView.Adapter<FilterCategoryAdapter.CategoryViewHolder> {

    private Context context;
    private List<TagResponse.TagBean.LabelsBean> labels;
    /**
     * Not changed by this adapter; it is passed back unchanged with every selection.
     */
    private int selectedIndex;
    private TagResponse.TagBean.LabelsBean selectedLabel;

    private OnCategorySelectedListener listener;

    public FilterCategoryAdapter(Context context, List<TagResponse.TagBean.LabelsBean> labels, int selectedIndex) {
        this.context = context;
        this.labels = labels;
        this.selectedIndex = selectedIndex;
    }

    public void setCategoryListener(OnCategorySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_filter_category, parent, false);
        CategoryViewHolder holder = new CategoryViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        final TagResponse.TagBean.LabelsBean label = labels.get(position);
        holder.name.setText(label.getName());
        holder.item.setSelected(label.isSelected());
        if(label.isSelected()){
            // The selected label is found during binding, so a later tap can clear a selection
            // this adapter did not make itself.
            selectedLabel = label;
        }
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the label with the current selection's id returns before any state
                // change or callback.
                if(selectedLabel != null && selectedLabel.getId() == label.getId()){
                    return;
                }
                if(selectedLabel != null) {
                    selectedLabel.setSelected(false);
                }
                label.setSelected(true);
                selectedLabel = label;
                // Rebinds all rows so the old and the new label both show their updated selected
                // state.
                notifyDataSetChanged();
                if(listener != null){
                    // This is the only caller here, and it always passes true for fromUser.
                    listener.onCategorySelected(selectedLabel, selectedIndex, true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        View item;
        TextView name;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.category_item);
            name = (TextView) itemView.findViewById(R.id.category);
        }
    }

    /**
     * Receives the newly selected label, the adapter's construction-time index, and whether the
     * change came from a tap.
     */
    public interface OnCategorySelectedListener {

        void onCategorySelected(TagResponse.TagBean.LabelsBean label, int selectedIndex, boolean fromUser);
    }
}
