/*
 * Shared base for channel list adapters. It keeps the items, lock mode, selected channel id and
 * listeners, and handles clicks on views that subclasses tag with a TvChannelBean and register
 * this adapter on. onClick dispatches by view id: a row click notifies the item listener and marks
 * that channel selected, the collect view asks the collect listener to flip the favourite flag,
 * and the guide view posts a ShowEpgEvent on the default EventBus. Subclasses read
 * selectedChannelId and lockMode when binding rows.
 */
package com.gartera.mould.phone.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartera.bean.event.ShowEpgEvent;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.sdk.phone.R;
import com.gartera.ui.listener.OnChannelSelectedListener;
import com.gartera.ui.listener.OnItemClickListener;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class ChannelBaseAdapter<T> extends BaseAdapter implements View.OnClickListener {
    private   OnChannelSelectedListener collectListener;
    protected OnItemClickListener itemClickListener;
    protected Context              context;
    protected List<T>              items;
    /**
     * Stays 0 until it is set or a row is clicked.
     */
    protected int selectedChannelId;
    public    boolean lockMode;

    /**
     * A resource id used as the key for setTag(int, Object), which accepts only resource ids as
     * keys; subclasses store the row position under it.
     */
    protected static final int positionKey = R.string.position_key;

    public ChannelBaseAdapter(Context context, List<T> items, boolean lockMode) {
        this.context  = context;
        this.items    = items;
        this.lockMode = lockMode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnCollectListener(OnChannelSelectedListener collectListener) {
        this.collectListener = collectListener;
    }

    public void setSelectedChannelId(int channelId) {
        this.selectedChannelId = channelId;
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        if (viewId == R.id.channel_item) {
            if (itemClickListener != null) {
                // The listener receives only the view, and runs before selectedChannelId changes,
                // so it still sees the old selection.
                itemClickListener.onItemClick(view, null, null);
            }
            // The tag must be a TvChannelBean. notifyDataSetChanged redraws the list so the new
            // row shows as selected.
            selectedChannelId = ((TvChannelBean) view.getTag()).getId();
            notifyDataSetChanged();
        } else if (viewId == R.id.channel_collect) {
            TvChannelBean bean = (TvChannelBean) view.getTag();
            if (collectListener != null) {
                // Passes the inverse of the current flag, so a favourite bean sends false. The
                // bean itself is not changed here.
                collectListener.onChannelSelected(bean, !bean.isFav());
            }
        }else if (viewId == R.id.channel_epg){
            TvChannelBean bean = (TvChannelBean) view.getTag();
            EventBus.getDefault().post(new ShowEpgEvent(bean));
        }
    }
}
