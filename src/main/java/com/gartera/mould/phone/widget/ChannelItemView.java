/*
 * Tile showing one channel's logo and name; tapping it saves the type and channel ids through
 * saveLastChannel and then opens the TV home screen. setChannel stores both beans and loads the
 * logo with a default poster as placeholder, and must run before the tile is clicked for the ids
 * to be saved.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.bean.response.bean.TvTypeBean;
import com.gartera.config.PlayConfig;
import com.gartera.mould.phone.R;
import com.gartera.util.intent.IntentUtil;
import com.gartera.util.prefs.PreferenceStore;
import com.gartera.util2.ImageUtil;
import com.zalnotix.tvlayout.TvLinearLayout;

public class ChannelItemView extends TvLinearLayout {
    private ImageView iconView;
    private TextView nameView;

    private TvChannelBean channel;
    private TvTypeBean tvType;

    public ChannelItemView(Context context) {
        this(context, null);
    }

    public ChannelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.channel_item_view, this);

        iconView = (ImageView) findViewById(R.id.channel_icon);
        nameView = (TextView) findViewById(R.id.channel_name);
        // Rounding is applied only when the layout supplies a RoundImageView; a plain ImageView
        // keeps square corners.
        if (iconView instanceof RoundImageView) {
            ((RoundImageView) iconView).setBorderRadius(PlayConfig.getInstance().getVodImageRound());
        }
        nameView.setSingleLine();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids are saved only when both beans are set, but the home screen opens either
                // way.
                if (tvType != null && channel != null) {
                    PreferenceStore.getInstance().saveLastChannel(tvType.getId(), channel.getId());
                }
                IntentUtil.gotoTvHomeDirect(getContext());
            }
        });
    }

    /**
     * channelBean is dereferenced and must not be null; a null tvTypeBean only means nothing is
     * saved on click.
     */
    public void setChannel(TvTypeBean tvTypeBean, TvChannelBean channelBean) {
        this.channel = channelBean;
        this.tvType = tvTypeBean;
        ImageUtil.loadImagePlaceholder(getContext(), channel.getLogo(), iconView, R.drawable.channel_poster_default);
        nameView.setText(channel.getName());
    }
}
