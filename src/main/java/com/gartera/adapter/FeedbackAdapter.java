/*
 * Lists feedback topics, each shown with a 1-based number and a name from a string resource. The
 * caller's list is held directly, not copied, so changes to it appear only after
 * notifyDataSetChanged.
 */
package com.gartera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gartera.bean.bean.FeedbackBean;
import com.gartera.sdk.R;
import com.gartera.ui.view.century.CenturyTextView;

import java.util.List;

/**
 * 问题反馈adapter
 */

public class FeedbackAdapter extends BaseAdapter {
    private Context context;
    private List<FeedbackBean> feedbacks;

    public FeedbackAdapter(Context context, List<FeedbackBean> feedbacks) {
        this.feedbacks = feedbacks;
        this.context = context;
    }

    @Override
    public int getCount() {
        return feedbacks.size();
    }

    @Override
    public Object getItem(int position) {
        return feedbacks.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedbackHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so layout params from the row's root XML element are
            // not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_feed_back, null);
            holder = new FeedbackHolder(convertView);
            convertView.setTag(R.color.view_holder_tag, holder);
        } else {
            holder = (FeedbackHolder) convertView.getTag(R.color.view_holder_tag);
        }

        FeedbackBean bean = feedbacks.get(position);
        // The bean goes on the row root as its tag, so a click handler can tell which topic the
        // row stands for.
        holder.itemRoot.setTag(bean);
        // Shows position plus one, so the first row reads "1". Adding the empty string makes this
        // a String; an int would be taken by setText as a resource id.
        holder.numText.setText(position + 1 + "");
        // The bean supplies a string resource id, which is resolved here on every bind.
        holder.nameText.setText(context.getString(bean.getFeedbackNameRes()));

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class FeedbackHolder {
        ViewGroup itemRoot;
        CenturyTextView numText;
        CenturyTextView nameText;

        public FeedbackHolder(View view) {
            itemRoot = (ViewGroup) view.findViewById(R.id.feedback_item);
            numText = (CenturyTextView) view.findViewById(R.id.feedback_num);
            nameText = (CenturyTextView) view.findViewById(R.id.feedback_name);
        }
    }
}
