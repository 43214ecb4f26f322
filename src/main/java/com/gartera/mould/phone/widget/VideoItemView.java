/*
 * A poster tile for one video, showing its poster, name and a badge that depends on its pay type.
 * setVideo stores the bean and fills the views. Clicking the tile opens phone playback for the
 * stored video's id.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.config.PlayConfig;
import com.gartera.bean.response.bean.VideoSourceBean;
import com.gartera.util.intent.IntentUtil;
import com.gartera.util2.ImageUtil;
import com.gartera.sdk.phone.R;
import com.zalnotix.tvlayout.TvLinearLayout;

public class VideoItemView extends TvLinearLayout {

    private ImageView iconView;
    private ImageView typeView;
    private TextView nameView;
    /**
     * The click handler reads this field, so setVideo must run before the tile can be clicked.
     */
    private VideoSourceBean videoSource;

    public VideoItemView(Context context) {
        this(context, null);
    }

    public VideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.video_item_view, this);
        iconView = (ImageView) findViewById(R.id.video_icon);
        typeView = (ImageView) findViewById(R.id.video_type);
        nameView = (TextView) findViewById(R.id.video_name);

        // The poster is rounded only when the layout's view is a RoundImageView.
        if (iconView instanceof RoundImageView) {
            ((RoundImageView) iconView).setBorderRadius(PlayConfig.getInstance().getVodImageRound());
        }
        // A single line keeps the name from wrapping and growing the tile's height.
        nameView.setSingleLine();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.gotoPhoneVideoPlay(getContext(), videoSource.getVideoId());
            }
        });
    }

    /**
     * The poster loads with vod_poster_default as its placeholder.
     */
    public void setVideo(VideoSourceBean videoSource) {
        this.videoSource = videoSource;
        ImageUtil.loadImagePlaceholder(getContext(), videoSource.getPoster(), iconView, R.drawable.vod_poster_default);
        nameView.setText(videoSource.getVideoName());

        // The badge shows only for the string "1". Any other value, null included, hides it, since
        // the comparison is called on the literal.
        if ("1".equals(videoSource.getPayType())) {
            typeView.setVisibility(VISIBLE);
        } else {
            typeView.setVisibility(GONE);
        }
    }

}
