/*
 * Builds a settings-style list where each entry has an icon, a name, optional side text, an
 * optional arrow and an optional busy indicator. Entries flagged as having a top use a second
 * layout. Reporting two view types lets the list recycle each row only into a row of the same
 * layout, so the cached holder always matches. Both layouts are read through the same holder
 * fields, so binding is shared.
 */
package com.gartera.mould.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordara.base.utils.StringUtils;
import com.gartera.bean.PhonePersonalBean;
import com.gartera.mould.phone.R;
import com.gartera.ui.view.ImageProgress;

import java.util.List;

public class PersonalAdapter extends BaseAdapter {
    private Context context;
    private List<PhonePersonalBean> items;

    public PersonalAdapter(Context context, List<PhonePersonalBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list yields null rather than an item.
        return items != null && !items.isEmpty() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 selects the top layout and 0 the normal one; an empty list reports 0.
        return items == null || items.size() == 0 ? 0 : items.get(position).isHaveTop() ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        PersonalHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            if (itemViewType != 1) {
                convertView = inflater.inflate(R.layout.adapter_personal_normal, parent, false);
                holder = new PersonalHolder(convertView);
                convertView.setTag(holder);
            } else {
                convertView = inflater.inflate(R.layout.adapter_personal_have_top, parent, false);
                holder = new TopPersonalHolder(convertView);
                convertView.setTag(holder);
            }
        } else {
            // Both branches read the same tag; TopPersonalHolder only gives PersonalHolder a type
            // of its own.
            if (itemViewType != 1) {
                holder = (PersonalHolder) convertView.getTag();
            } else {
                holder = (TopPersonalHolder) convertView.getTag();
            }
        }
        PhonePersonalBean bean = items.get(position);
        switch (bean.getIconId()) {
            // icon hidden
            case -258:
                holder.icon.setVisibility(View.GONE);
                break;
            // icon keeps its space but is not shown
            case -257:
                holder.icon.setVisibility(View.INVISIBLE);
                break;
            // Any value other than the two markers above is used as a drawable resource id.
            default:
                holder.icon.setImageResource(bean.getIconId());
                break;
        }

        holder.name.setText(bean.getName());
        if (bean.isHaveNext()) {
            holder.nextIcon.setVisibility(View.VISIBLE);
        } else {
            holder.nextIcon.setVisibility(View.GONE);
        }
        // Side text shows only when it is non-empty; otherwise it takes no space.
        if (StringUtils.isEmpty(bean.getNextText())) {
            holder.nextText.setVisibility(View.GONE);
        } else {
            holder.nextText.setVisibility(View.VISIBLE);
            holder.nextText.setText(bean.getNextText());
        }
        // The progress animation is started only while it is visible and stopped when hidden, so a
        // recycled row does not keep animating out of sight.
        if (bean.isShowProgress()) {
            holder.progress.setVisibility(View.VISIBLE);
            holder.progress.start();
        } else {
            holder.progress.setVisibility(View.GONE);
            holder.progress.stop();
        }
        return convertView;
    }

    /**
     * Adds no fields; it gives the top layout a holder type of its own.
     */
    private class TopPersonalHolder extends PersonalHolder {

        TopPersonalHolder(View view) {
            super(view);
        }
    }

    private class PersonalHolder {
        private ImageView icon;
        private TextView name;
        private ImageProgress progress;
        private TextView nextText;
        private ImageView nextIcon;

        PersonalHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.item_personal_icon);
            name = (TextView) view.findViewById(R.id.item_personal_name);
            progress = (ImageProgress) view.findViewById(R.id.item_personal_progress);
            nextText = (TextView) view.findViewById(R.id.item_personal_next_text);
            nextIcon = (ImageView) view.findViewById(R.id.item_personal_next_icon);
        }
    }
}
