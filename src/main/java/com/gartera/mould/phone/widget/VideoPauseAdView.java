/*
 * An ad view that inflates video_pause_ad_view and fills the inherited ad image field. setAdBean
 * adds nothing to BaseAdView.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gartera.bean.response.ad.AdBean;
import com.gartera.sdk.phone.R;
import com.gartera.ui.view.BaseAdView;

public class VideoPauseAdView extends BaseAdView {


    public VideoPauseAdView(Context context) {
        this(context, null);
    }

    public VideoPauseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.video_pause_ad_view, this);
        // The inherited field is filled from this layout.
        adImageView = (ImageView) findViewById(R.id.ad_image_view);
    }

    @Override
    public void setAdBean(AdBean adBean) {
        super.setAdBean(adBean);
    }


}
