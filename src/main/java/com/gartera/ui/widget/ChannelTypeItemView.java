/*
 * One row of the live channel-type list: an icon and a single-line name inflated from
 * channel_type_item. setChannelType fills the row from a TvTypeBean, with fixed text and icons for
 * the three negative ids and the bean's own name otherwise. It then hands the image path to
 * ImageUtil with the chosen default. Selection changes only through the two-argument setSelected;
 * the inherited call is ignored unless that overload has just set the flag.
 */
package com.gartera.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartera.bean.response.bean.TvTypeBean;
import com.gartera.config.PlayConfig;
import com.gartera.config.SystemConfig;
import com.gartera.sdk.R;
import com.gartera.util2.ImageUtil;
import com.zalnotix.tvlayout.TvLinearLayout;

/**
 * 直播类型自定义subview
 */

public class ChannelTypeItemView extends TvLinearLayout {

    private Context context;
    private TextView nameView;
    private ImageView imageView;
    /**
     * Set by setSelected(boolean, boolean) and cleared after one use; while it is false,
     * setSelected(boolean) does nothing.
     */
    private boolean deferSelection;

    public ChannelTypeItemView(Context context) {
        this(context, null);
    }

    public ChannelTypeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        setOrientation(LinearLayout.HORIZONTAL);
        inflate(this.context, R.layout.channel_type_item, this);
        imageView = (ImageView) findViewById(R.id.type_image_view);
        nameView = (TextView) findViewById(R.id.type_name);
        nameView.setSingleLine(true);

        // Names start with an end ellipsis rather than a marquee.
        setMarquee(false);
    }

    public void setChannelType(final TvTypeBean data) {
        if (data != null) {
            setVisibility(VISIBLE);
            setTag(data);
            int defaultImage;

            switch (data.getId()) {
                case -1: //全部频道
                    defaultImage = R.drawable.channel_type_all_selector;
                    nameView.setText(context.getString(R.string.global_all));
                    break;
                case -2: //收藏
                    defaultImage = R.drawable.channel_type_collect_selector;
                    nameView.setText(context.getString(R.string.global_collection).toUpperCase());
                    break;
                case -3: //锁定
                    nameView.setText(context.getString(R.string.global_lock));
                    // When the config reports the lock as open, the unlock icon is shown;
                    // otherwise the lock icon.
                    defaultImage = SystemConfig.getInstance().isOpenLock() ? R.drawable.channel_type_unlock_selector : R.drawable.channel_type_lock_selector;
                    break;
                default:
                    nameView.setText(data.getName());
                    defaultImage = R.drawable.channel_type_default;
                    break;
            }

            // The chosen drawable is passed as the default for the image load, and the image path
            // is loaded for the special ids too.
            loadImage(data.getImagePath(), defaultImage, imageView);
        } else {
            // INVISIBLE rather than GONE, so a row with no data keeps its space.
            setVisibility(INVISIBLE);
        }
    }

    private void loadImage(String path, int defaultImage, ImageView view) {
        ImageUtil.loadImageTransform(context, path, view, defaultImage, PlayConfig.getInstance().isLiveCircle(), new ImageLoadCallback());
    }

    public void setMarquee(boolean change) {
        if (change) {
            nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            nameView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public void setSelected(boolean selected, boolean deferSelection) {
        this.deferSelection = deferSelection;
        setSelected(selected);
    }

    @Override
    public void setSelected(boolean selected) {
        // Calls from the framework or a parent are ignored. For example, setSelected(true, true)
        // applies true and clears the flag, and a later setSelected(false) leaves the row
        // selected.
        if (deferSelection) {
            super.setSelected(selected);
            deferSelection = false;
        }
    }
}
