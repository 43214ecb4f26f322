/*
 * One row of a channel list: the constructor inflates the row and caches its number, name,
 * programme text and its lock, favourite and time-shift icons, and setChannelInfo binds a
 * TvChannelBean to them, hiding the row when given null. EpgNowLoader fills the current-programme
 * text. While attached, the view is registered on the default EventBus so that an
 * EpgVodUpdateEvent for its own channel id reloads that text. Selection only changes through the
 * two-argument setSelected, which arms a one-shot flag.
 */
package com.gartera.ui.widget.live;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.bean.event.EpgVodUpdateEvent;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.sdk.R;
import com.gartera.ui.view.century.CenturyTextView;
import com.gartera.util2.EpgNowLoader;
import com.zalnotix.tvlayout.TvFrameLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class ChannelItemView extends TvFrameLayout {
    private TextView numberView;
    private CenturyTextView nameView;
    private CenturyTextView explainView;
    private ImageView lockView;
    private ImageView favView;
    private ImageView timeShiftView;

    private TvChannelBean channelInfo;
    /**
     * One-shot gate: while false, setSelected(boolean) calls are ignored, so selection pushed from
     * outside does not change this row.
     */
    private boolean pendingSelected;
    private Context context;

    public ChannelItemView(Context context) {
        this(context, null);
    }

    public ChannelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.channel_item_content, this);
        numberView = findViewById(R.id.channel_number);
        nameView = findViewById(R.id.channel_name);
        explainView = findViewById(R.id.channel_explain);
        lockView = findViewById(R.id.lock_image_view);
        favView = findViewById(R.id.collect_image_view);
        timeShiftView = findViewById(R.id.time_shift_image_view);
        nameView.setSingleLine(true);
        explainView.setSingleLine(true);
        // Rows start with end ellipsis; setMarquee(true) switches all three texts to scrolling.
        setMarquee(false);
    }

    public void setChannelInfo(TvChannelBean channelInfo) {
        // The bean, null included, is stored as the view tag, so code holding only the View can
        // reach the bound channel.
        setTag(channelInfo);
        this.channelInfo = channelInfo;
        if (this.channelInfo != null) {
            setVisibility(VISIBLE);
            // Prefixing an empty string turns the number into text, so the CharSequence overload
            // of setText is used.
            numberView.setText("" + this.channelInfo.getNum());
            nameView.setText(this.channelInfo.getName());
            if (this.channelInfo.isTimeShift()) {
                timeShiftView.setVisibility(VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space in the layout, so the row's layout does not
                // shift from one channel to the next.
                timeShiftView.setVisibility(INVISIBLE);
            }
            if (this.channelInfo.isFav()) {
                favView.setVisibility(VISIBLE);
            } else {
                favView.setVisibility(INVISIBLE);
            }
            if (this.channelInfo.isHaveLock()) {
                lockView.setVisibility(VISIBLE);
            } else {
                lockView.setVisibility(INVISIBLE);
            }
            // Clears text left over from a previously bound channel before EpgNowLoader fills it
            // for this one.
            explainView.setText("");
            EpgNowLoader.getInstance().load(this.channelInfo.getId(), explainView);
        } else {
            setVisibility(INVISIBLE);
        }

    }


    public void setSelected(boolean selected, boolean pendingSelected) {
        this.pendingSelected = pendingSelected;
        setSelected(selected);
    }

    @Override
    public void setSelected(boolean selected) {
        // Applies at most one change per arming, then disarms. For example, setSelected(true,
        // true) selects the row, and a later plain setSelected(false) is ignored.
        if (pendingSelected) {
            super.setSelected(selected);
            pendingSelected = false;
        }
    }

    public void setMarquee(boolean canScroll) {
        if (canScroll) {
            nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            explainView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            numberView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }else{
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            explainView.setEllipsize(TextUtils.TruncateAt.END);
            numberView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public TvChannelBean getChannelInfo() {
        return channelInfo;
    }

    @Override
    protected void onDetachedFromWindow() {
        setMarquee(false);
        super.onDetachedFromWindow();
        // The isRegistered checks make repeated attach or detach calls harmless: the view is never
        // registered twice or unregistered when not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Delivered on the main thread because it writes to explainView. Events for other channels, or
     * any event while no channel is bound, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EpgVodUpdateEvent event) {
        if (channelInfo != null && channelInfo.getId() == event.channelId) {
            EpgNowLoader.getInstance().load(channelInfo.getId(), explainView);
        }
    }
}
