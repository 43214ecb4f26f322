/*
 * Portrait variant of BaseLiveChannelView using the protrait_channel layout. It supplies
 * ChannelTypeAdapter and PortraitChannelAdapter for the type and channel lists and colours the
 * no-channel text black.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.gartera.mould.phone.adapter.ChannelTypeAdapter;
import com.gartera.mould.phone.adapter.PortraitChannelAdapter;
import com.gartera.sdk.phone.R;

public class LivePortraitChannelView extends BaseLiveChannelView {
    public LivePortraitChannelView(Context context) {
        this(context, null);
    }

    public LivePortraitChannelView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.protrait_channel);
    }

    @Override
    protected void refreshAdapters() {
        typeAdapter = new ChannelTypeAdapter(context, typeList, lockPage);
        channelTypeListView.setAdapter(typeAdapter);
        typeAdapter.setOnItemClickListener(this);

        channelAdapter = new PortraitChannelAdapter(context, contentList, lockPage);
        channelListView.setAdapter(channelAdapter);
        channelAdapter.setOnItemClickListener(this);
        channelAdapter.setOnCollectListener(this);
    }

    @Override
    protected void init(Context context, int channelViewLayoutId) {
        // Runs after super.init and reads this.context rather than the parameter.
        super.init(context, channelViewLayoutId);
        setNoChannelTextColor(ContextCompat.getColor(this.context, R.color.black));
    }
}
