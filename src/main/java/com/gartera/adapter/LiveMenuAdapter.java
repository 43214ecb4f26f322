/*
 * Binds live-menu entries, each with an icon and a name that is either a literal string or a
 * string resource. setPendingFocus arms one position. The next getView for that position requests
 * focus and resets the value to -1, so focus is taken once.
 */
package com.gartera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gartera.bean.bean.LiveMenuBean;
import com.gartera.sdk.R;
import com.gartera.ui.view.ItemLiveMenu;

import java.util.List;

/**
 * 直播菜单适配器
 *
 */

public class LiveMenuAdapter extends BaseAdapter {
    private Context context;
    private List<LiveMenuBean> menus;
    /**
     * -1 means nothing pending; positions start at 0, so it matches no row.
     */
    private int pendingFocus = -1;

    public LiveMenuAdapter(Context context, List<LiveMenuBean> menus) {
        this.context = context;
        this.menus = menus;
    }

    public void setPendingFocus(int position) {
        this.pendingFocus = position;
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveMenuHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_live_menu, null);
            holder = new LiveMenuHolder(convertView);
            convertView.setTag(R.color.view_holder_tag, holder);
        } else {
            holder = (LiveMenuHolder) convertView.getTag(R.color.view_holder_tag);
        }

        LiveMenuBean liveMenuBean = menus.get(position);
        holder.menuItem.setImageResource(liveMenuBean.getIconRes());
        // isString decides whether the name is used as given or looked up as a resource.
        if (liveMenuBean.isString()) {
            holder.menuItem.setText(liveMenuBean.getNameString());
        } else {
            holder.menuItem.setText(context.getString(liveMenuBean.getNameRes()));
        }
        // The bean goes on the item view, so click handlers can read which entry was chosen.
        holder.menuItem.setTag(liveMenuBean);

        // Focus is requested directly during getView and then disarmed.
        if (position == pendingFocus) {
            holder.menuItem.requestFocus();
            pendingFocus = -1;
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class LiveMenuHolder {
        ItemLiveMenu menuItem;

        public LiveMenuHolder(View view) {
            this.menuItem = (ItemLiveMenu) view.findViewById(R.id.adapter_live_menu);
        }
    }
}
