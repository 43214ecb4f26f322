/*
 * Lists feedback answer options, given as string resource ids. It reuses the feedback row layout
 * with the number column hidden. The caller's list is held directly, so changes to it appear only
 * after notifyDataSetChanged.
 */
package com.gartera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gartera.sdk.R;
import com.gartera.ui.view.century.CenturyTextView;

import java.util.List;

/**
 * 问题反馈adapter
 */

public class FeedbackOptionAdapter extends BaseAdapter {
    private Context context;
    private List<Integer> options;

    public FeedbackOptionAdapter(Context context, List<Integer> options) {
        this.options = options;
        this.context = context;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedbackOptionHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_feed_back, null);
            holder = new FeedbackOptionHolder(convertView);
            convertView.setTag(R.color.view_holder_tag, holder);
        } else {
            holder = (FeedbackOptionHolder) convertView.getTag(R.color.view_holder_tag);
        }

        Integer optionRes = options.get(position);
        // The Integer resource id itself is the tag, so a click handler gets back the chosen
        // option.
        holder.itemRoot.setTag(optionRes);
        // Hidden on every bind because the shared row layout always contains a number column.
        holder.numText.setVisibility(View.GONE);
        // optionRes is unboxed to int for getString; a null entry in the list would throw here.
        holder.nameText.setText(context.getResources().getString(optionRes));

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class FeedbackOptionHolder {
        ViewGroup itemRoot;
        CenturyTextView numText;
        CenturyTextView nameText;

        public FeedbackOptionHolder(View view) {
            itemRoot = (ViewGroup) view.findViewById(R.id.feedback_item);
            numText = (CenturyTextView) view.findViewById(R.id.feedback_num);
            nameText = (CenturyTextView) view.findViewById(R.id.feedback_name);
            nameText.setChange(false);
        }
    }
}
