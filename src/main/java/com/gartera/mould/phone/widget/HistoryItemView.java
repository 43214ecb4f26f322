/*
 * Renders one watch-history or favourites entry. setVideo binds a CollectionHistoryBean, loads its
 * poster and shows a pay badge, and in selection mode it also reveals a check box and a cover. A
 * click either opens the entry through IntentUtil.openWeb with its video id or, in selection mode,
 * toggles the check box. Every check change writes the selected flag back into the bean and posts
 * a VideoItemSelectedEvent. setVideo must run before the first click, because the click handler
 * reads the bound bean.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.bean.event.VideoItemSelectedEvent;
import com.gartera.bean.response.bean.CollectionHistoryBean;
import com.gartera.config.PlayConfig;
import com.gartera.sdk.phone.R;
import com.gartera.util.intent.IntentUtil;
import com.gartera.util2.ImageUtil;
import com.zalnotix.tvlayout.TvLinearLayout;

import de.greenrobot.event.EventBus;

/**
 * 观看记录|收藏视图
 */

public class HistoryItemView extends TvLinearLayout implements CompoundButton.OnCheckedChangeListener {

    private ImageView videoIcon;
    private TextView videoNameView;
    private ImageView videoTypeView;
    private CheckBox checkBox;
    /**
     * Bean last bound by setVideo; check-box changes are written back into it.
     */
    private CollectionHistoryBean history;
    /**
     * Chooses whether a click opens the video or toggles the check box.
     */
    private boolean selectionMode;
    private View coverView;

    public HistoryItemView(Context context) {
        this(context, null);
    }

    public HistoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.history_item_view, this);
        videoIcon = (ImageView) findViewById(R.id.video_icon);
        videoTypeView = (ImageView) findViewById(R.id.video_type);
        videoNameView = (TextView) findViewById(R.id.video_name);
        checkBox = (CheckBox) findViewById(R.id.check_box);
        coverView = findViewById(R.id.cover);

        videoNameView.setSingleLine();
        // Rounded corners apply only when the layout supplies a RoundImageView, and the radius
        // comes from PlayConfig.
        if (videoIcon instanceof RoundImageView) {
            RoundImageView roundImageView = (RoundImageView) videoIcon;
            roundImageView.setBorderRadius(PlayConfig.getInstance().getVodImageRound());
        }
        checkBox.setOnCheckedChangeListener(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectionMode) {
                    IntentUtil.openWeb(getContext(), history.getVideoId());
                } else {
                    // Toggling through setChecked fires onCheckedChanged, so the bean and event
                    // listeners update the same way as for a direct tap on the box.
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }
        });
    }

    public void setVideo(CollectionHistoryBean history, boolean selectionMode) {
        this.history = history;
        this.selectionMode = selectionMode;
        ImageUtil.loadImagePlaceholder(getContext(), history.getPoster(), videoIcon, R.drawable.vod_poster_default);
        videoNameView.setText(history.getVideoName());

        // A pay type of "1" shows the type badge; any other value, including null, hides it.
        if ("1".equals(history.getPayType())) {
            videoTypeView.setVisibility(VISIBLE);
        } else {
            videoTypeView.setVisibility(GONE);
        }

        if (selectionMode) {
            checkBox.setVisibility(VISIBLE);
            coverView.setVisibility(VISIBLE);
        } else {
            checkBox.setVisibility(GONE);
            coverView.setVisibility(GONE);
        }
        checkBox.setTag(this.history);
        // setChecked fires onCheckedChanged only when the state differs from the current one. A
        // reused view moving from a selected entry to an unselected one therefore posts a
        // VideoItemSelectedEvent during binding.
        if (history.isSelected()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The null check covers a check change before any setVideo call; the event is still posted
        // then, carrying a null bean.
        if (history != null) {
            history.setSelected(isChecked);
        }
        EventBus.getDefault().post(new VideoItemSelectedEvent(history));
    }
}
