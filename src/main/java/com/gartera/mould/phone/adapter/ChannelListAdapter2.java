/*
 * Binds a list of TV channels to list rows. When lock mode is on, rows get a search-lock look;
 * otherwise they get a portrait or landscape look. getView inflates a new row or reuses a recycled
 * one, keeps its child views in a ChannelViewHolder under a keyed tag, then fills in text, colour
 * lists, favourite icon, lock badge and backgrounds from the bean and the adapter's flags. The
 * selected id, lock mode and colour lists are shared state, so callers set them before the list is
 * drawn or refreshed. Row clicks go to the OnItemClickListener, which receives the row view
 * carrying the bean as its tag.
 */
package com.gartera.mould.phone.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.sdk.phone.R;
import com.gartera.ui.listener.OnItemClickListener;
import com.gartera.util2.EpgNowLoader;
import com.zalnotix.tvlayout.ScreenAdapter;

import java.util.List;

public class ChannelListAdapter2 extends BaseAdapter {

    /**
     * Text colour selectors applied to every row on each bind; setLockMode(true) and subclass
     * constructors replace them, and only rows bound after that show the new lists.
     */
    ColorStateList numberColors;
    ColorStateList nameColors;

    private boolean landscape = false;
    private OnItemClickListener listener;
    private List<TvChannelBean> channels;

    private int selectedId;

    /**
     * Starts true, so rows use the lock-mode drawables until setLockMode(false) is called; the
     * landscape flag is only consulted when this is false.
     */
    boolean lockMode = true;

    Context context;

    /**
     * Loads the portrait colour selectors; the landscape flag only switches drawables in getView,
     * so a landscape subclass swaps these lists itself after this runs.
     */
    public ChannelListAdapter2(Context context, List<TvChannelBean> channels, boolean landscape) {
        this.landscape = landscape;
        this.context = context;
        this.channels = channels;

        nameColors = ContextCompat.getColorStateList(this.context, R.color.channel_portrait_type_text_selector);
        numberColors = ContextCompat.getColorStateList(this.context, R.color.channel_num_text_selector);
    }

    public ChannelListAdapter2(Context context, List<TvChannelBean> channels) {
        this(context, channels, false);
    }

    /**
     * Compared with each bean's getId() during binding, so the highlight only moves on rows bound
     * after the next refresh.
     */
    public void setSelectedId(int selectedId){
        this.selectedId = selectedId;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChannelViewHolder viewHolder;
        // Recycled rows keep their holder under a resource-id key, since View.setTag(int, Object)
        // needs an app resource id as key; it is read back with the same key.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_search_channel_info, parent, false);
            viewHolder = new ChannelViewHolder(convertView);
            convertView.setTag(R.color.view_holder_tag, viewHolder);
        } else {
            viewHolder = (ChannelViewHolder) convertView.getTag(R.color.view_holder_tag);
        }
        try {
            TvChannelBean bean = channels.get(position);
            // The bean is stored on the row so the click listener, which only receives this view,
            // can read which channel was tapped.
            viewHolder.item.setTag(bean);
            if (bean.getId() == selectedId) {
                viewHolder.item.setSelected(true);
            } else {
                viewHolder.item.setSelected(false);
            }
            // Concatenating with an empty string turns the number into text, and a null name
            // becomes the text "null" instead of throwing.
            viewHolder.number.setText(bean.getNum() + "");
            viewHolder.name.setText(bean.getName() + "");

            viewHolder.name.setTextColor(nameColors);
            viewHolder.number.setTextColor(numberColors);

            // In lock mode the favourite icons and number background ignore orientation; otherwise
            // orientation picks the divider colour and number background.
            if (lockMode) {
                if (bean.isFav()) {
                    viewHolder.collect.setImageResource(R.drawable.love_added_selector);
                } else {
                    viewHolder.collect.setImageResource(R.drawable.icon_love_not_add);
                }
                viewHolder.number.setBackgroundResource(R.drawable.channel_number_search_lock_selector);
                viewHolder.line.setBackgroundResource(R.color.phone_c_33);
            } else {
                if (bean.isFav()) {
                    viewHolder.collect.setImageResource(R.drawable.portrait_collection_selector);
                } else {
                    viewHolder.collect.setImageResource(R.drawable.portrait_no_collection);
                }
                if (landscape) {
                    viewHolder.line.setBackgroundResource(R.color.white_20);
                    viewHolder.number.setBackgroundResource(R.drawable.channel_number_land_selector);
                } else {
                    viewHolder.number.setBackgroundResource(R.drawable.channel_number_selector);
                    viewHolder.line.setBackgroundResource(R.color.phone_c_13);
                }
            }

            if (bean.isHaveLock()) {
                viewHolder.lock.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lock.setVisibility(View.GONE);
            }

            // Hands the info TextView and the channel id to EpgNowLoader, which is responsible for
            // filling that view.
            EpgNowLoader.getInstance().load(bean.getId(), viewHolder.info);

            // The listener is set again on every bind so a recycled row reports its current
            // holder; the listener field is read at click time, so one set later still takes
            // effect.
            viewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(viewHolder.item, null, null);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while binding is printed and swallowed, and the row is returned with
            // whatever had been set before the failure.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Turning lock mode on also loads the search-lock colour selectors; rows show the change once
     * the list is refreshed.
     */
    public void setLockMode(boolean lockMode) {
        this.lockMode = lockMode;
        if (lockMode) {
            nameColors = ContextCompat.getColorStateList(context, R.color.channel_search_lock_text_selector);
            numberColors = ContextCompat.getColorStateList(context, R.color.channel_num_search_lock_text_selector);
        }
    }

    /**
     * Holds one inflated row's child views so each bind can skip findViewById.
     */
    class ChannelViewHolder {
        TextView name;
        TextView number;
        TextView info;
        ImageView collect;
        ImageView lock;
        ViewGroup item;
        View line;

        public ChannelViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.channel_name);
            number = (TextView) view.findViewById(R.id.channel_number);
            info = (TextView) view.findViewById(R.id.channel_info);
            collect = (ImageView) view.findViewById(R.id.channel_collect);
            item = (ViewGroup) view.findViewById(R.id.channel_item);
            lock = (ImageView) view.findViewById(R.id.channel_lock);
            line = view.findViewById(R.id.line);

            name.setSingleLine(true);
            info.setSingleLine(true);

            // Caps the name width at a fixed width multiplied by ScreenAdapter.scaleX, so the cap
            // scales with the screen.
            name.setMaxWidth((int) (ScreenAdapter.scaleX * 638.0F));
        }
    }


}
