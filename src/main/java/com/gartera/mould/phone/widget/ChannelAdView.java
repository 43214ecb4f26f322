/*
 * Ad view that inflates the channel ad layout and points the inherited adImageView at its image,
 * leaving ad loading and display to BaseAdView; setAdBean only delegates to the parent.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gartera.bean.response.ad.AdBean;
import com.gartera.sdk.phone.R;
import com.gartera.ui.view.BaseAdView;

public class ChannelAdView extends BaseAdView {

    public ChannelAdView(Context context) {
        this(context, null);
    }

    public ChannelAdView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.channel_ad_content, this);
        adImageView = (ImageView) findViewById(R.id.channel_ad_image_view);
    }

    @Override
    public void setAdBean(AdBean adBean) {
        super.setAdBean(adBean);
    }
}
