/*
 * Landscape channel list: reuses ChannelListAdapter2 with its landscape flag on, then replaces the
 * portrait colour selectors the parent constructor just loaded with landscape ones.
 */
package com.gartera.mould.phone.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.sdk.phone.R;

import java.util.List;

public class LandChannelListAdapter extends ChannelListAdapter2 {

    public LandChannelListAdapter(Context context, List<TvChannelBean> channels) {
        super(context, channels, true);
        nameColors = ContextCompat.getColorStateList(context, R.color.phone_channel_text_selector);
        numberColors = ContextCompat.getColorStateList(context, R.color.channel_num_land_selector);
    }

}
