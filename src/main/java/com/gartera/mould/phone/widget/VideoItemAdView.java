/*
 * An ad view that inflates video_item_ad_content, fills the inherited ad image field, and rounds
 * it and a translucent black arrow strip with the configured VOD image radius.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.gartera.config.PlayConfig;
import com.gartera.sdk.phone.R;
import com.gartera.ui.util.RoundRectDrawableFactory;
import com.gartera.ui.view.BaseAdView;

public class VideoItemAdView extends BaseAdView {

    private View arrowLayout;

    public VideoItemAdView(Context context) {
        this(context, null);
    }

    public VideoItemAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.video_item_ad_content, this);
        adImageView = (ImageView) findViewById(R.id.ad_image_view);
        // The radius is applied only when the layout's image view is a RoundImageView; a plain
        // ImageView stays square.
        if (adImageView instanceof RoundImageView) {
            ((RoundImageView) adImageView).setBorderRadius(PlayConfig.getInstance().getVodImageRound());
        }
        arrowLayout = findViewById(R.id.arrow_layout);
        // In the eight-entry radius array, only the fifth and sixth entries get the configured
        // radius and the rest are zero, so the strip's other corners stay square.
        float arr[] = new float[]{0, 0, 0, 0, PlayConfig.getInstance().getVodImageRound(), PlayConfig.getInstance().getVodImageRound(), 0, 0};
        arrowLayout.setBackground(RoundRectDrawableFactory.createRoundRect(arr, ContextCompat.getColor(context, R.color.bg_black_70)));

    }
}
