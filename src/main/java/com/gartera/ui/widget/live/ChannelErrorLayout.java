/*
 * Shows an error panel for a live channel: showError discards any earlier children, inflates the
 * error layout into this view and fills it with the channel's name, its logo and, for time-shift
 * channels, a time-shift tip, while clear empties and hides it. setIconVisibility reads
 * contentView, so it only works after showError has inflated the layout at least once.
 */
package com.gartera.ui.widget.live;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.sdk.R;
import com.gartera.ui.view.century.CenturyTextView;
import com.gartera.util2.ImageUtil;
import com.zalnotix.tvlayout.TvRelativeLayout;

public class ChannelErrorLayout extends TvRelativeLayout {
    /**
     * Holds what inflate returns when this view is passed as parent, which is this layout itself,
     * so lookups search the freshly inflated children.
     */
    private View contentView;

    public ChannelErrorLayout(Context context) {
        super(context);
    }

    public ChannelErrorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChannelErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        removeAllViews();
        setVisibility(GONE);
    }

    public void showError(TvChannelBean channelBean, boolean isTimeShift, boolean hideIcon) {
        removeAllViews();
        setVisibility(VISIBLE);
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_channel_error_info, this);
        // Must come after inflation, because setIconVisibility looks up the icon container through
        // contentView.
        if (hideIcon) {
            setIconVisibility(GONE);
        }

        TextView title = (TextView) contentView.findViewById(R.id.tv_channel_warning);
        ImageView channelIcon = (ImageView) contentView.findViewById(R.id.iv_channel);
        // update text tip
        if (isTimeShift) {
            CenturyTextView tip = (CenturyTextView) contentView.findViewById(R.id.tv_channel_info);
            tip.setText(R.string.live_tv_play_error_tips);
            tip.setText(R.string.live_tv_play_error_tips_time_shift);
        }
        // set channel logo
        String url = channelBean.getLogo();
        // With no logo URL the inflated icon is left untouched and no image load is started.
        if (!TextUtils.isEmpty(url)) {
            ImageUtil.loadImage(getContext(), url, channelIcon);
        }
        // set channel title
        title.setText(channelBean.getName());
    }

    public void setIconVisibility(int visibility) {
        contentView.findViewById(R.id.rl_channel_ic).setVisibility(visibility);
    }
}
