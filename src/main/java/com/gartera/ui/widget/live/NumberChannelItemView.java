/*
 * Lays out one horizontal row that shows a channel's number and name and keeps the channel bean as
 * the view's tag for whoever handles the row.
 */
package com.gartera.ui.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.sdk.R;
import com.zalnotix.tvlayout.TvLinearLayout;

public class NumberChannelItemView extends TvLinearLayout {
    private Context context;
    private TextView numberView;
    private TextView nameView;

    public NumberChannelItemView(Context context) {
        this(context, null);
    }

    public NumberChannelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(HORIZONTAL);
        // The layout is inflated into this view before the two text views are looked up.
        inflate(this.context, R.layout.number_channel_item, this);
        numberView = (TextView) findViewById(R.id.channel_number);
        nameView = (TextView) findViewById(R.id.channel_name);
    }

    /**
     * The bean is stored as the tag, so handlers can read the channel back from the view. The
     * number is shown as plain text, for example 12 as "12".
     */
    public void setChannel(TvChannelBean tvChannelBean) {
        setTag(tvChannelBean);
        numberView.setText(tvChannelBean.getNum() + "");
        nameView.setText(tvChannelBean.getName());
    }

    /**
     * Always passes false to super, so the row never shows a selected state, whatever value
     * callers pass.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(false);
    }
}
