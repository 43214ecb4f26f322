/*
 * Ad view for the channel list that reuses BaseAdView's image handling, rounds the ad image with
 * the configured VOD image radius when the layout uses a RoundImageView, and gives the arrow strip
 * a rounded background in the bg_black_70 color.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.gartera.config.PlayConfig;
import com.gartera.mould.phone.R;
import com.gartera.ui.util.RoundRectDrawableFactory;
import com.gartera.ui.view.BaseAdView;

public class ChannelListAdView extends BaseAdView {
    private View arrowLayout;

    public ChannelListAdView(Context context) {
        this(context, null);
    }

    public ChannelListAdView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.channel_list_ad_content, this);
        adImageView = (ImageView) findViewById(R.id.channel_ad_image_view);
        if (adImageView instanceof RoundImageView) {
            ((RoundImageView) adImageView).setBorderRadius(PlayConfig.getInstance().getVodImageRound());
        }
        arrowLayout = findViewById(R.id.arrow_layout);
        // Of the eight radius values only the fifth and sixth carry the VOD image radius, one x/y
        // pair for a single corner; the rest stay square.
        arrowLayout.setBackground(RoundRectDrawableFactory.createRoundRect(new float[]{0, 0, 0, 0, PlayConfig.getInstance().getVodImageRound(), PlayConfig.getInstance().getVodImageRound(), 0, 0},
                ContextCompat.getColor(context, R.color.bg_black_70)));
    }
}
