/*
 * One programme row in an EPG list: the constructor inflates it and caches the name, time and
 * status views, and setEpgProgram fills them from an EpgPrograms for the current channel, hiding
 * the row if either is null. The play status picks the label and the selection. Status 1 shows the
 * live label and selects the row, status 0 on a time-shift channel shows the history label, and
 * any other case hides the status; both of those deselect. Each branch arms the one-shot gate so
 * that its selection change applies.
 */
package com.gartera.ui.widget.live;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gartera.bean.response.bean.EpgPrograms;
import com.gartera.bean.response.bean.TvChannelBean;
import com.gartera.sdk.R;
import com.zalnotix.tvlayout.TvFrameLayout;

public class EpgItemView extends TvFrameLayout {
    private TextView nameView;
    private TextView timeView;
    private TextView statusView;
    private Context context;
    /**
     * Gate for setSelected(boolean): only an armed call changes the selected state, and it then
     * disarms.
     */
    private boolean pendingSelected;

    public EpgItemView(Context context) {
        this(context, null);
    }

    public EpgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(this.context, R.layout.epg_item, this);
        nameView = findViewById(R.id.epg_name);
        timeView = findViewById(R.id.epg_time);
        statusView = findViewById(R.id.epg_status);
        nameView.setSingleLine(true);
        setMarquee(false);
    }

    public void setEpgProgram(EpgPrograms epgProgram, TvChannelBean currentChannel) {
        if (epgProgram != null && currentChannel != null) {
            // The tag is set only on the visible path, so a row hidden for null input keeps the
            // tag of its earlier binding.
            setTag(epgProgram);
            setVisibility(VISIBLE);
            nameView.setText(epgProgram.getName());
            timeView.setText(epgProgram.getBeginDate() + "-" + epgProgram.getEndDate());
            if (epgProgram.getPlayStatus() == 1) {
                statusView.setVisibility(VISIBLE);
                statusView.setText(context.getString(R.string.global_live));
                // Armed call, so the live programme is highlighted even though plain setSelected
                // calls are ignored.
                setSelected(true, true);
            } else if (currentChannel.isTimeShift() &&
                    epgProgram.getPlayStatus() == 0) {
                statusView.setVisibility(VISIBLE);
                statusView.setText(context.getString(R.string.tv_epg_status_history));
                setSelected(false, true);
            } else {
                statusView.setVisibility(INVISIBLE);
                setSelected(false, true);
            }
        } else {
            setVisibility(INVISIBLE);
        }
    }

    public void setMarquee(boolean canScroll) {
        // Switches all three texts between scrolling and end ellipsis; the constructor starts them
        // with end ellipsis.
        if (canScroll) {
            nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            timeView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            statusView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }else{
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            timeView.setEllipsize(TextUtils.TruncateAt.END);
            statusView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public void setSelected(boolean selected, boolean pendingSelected) {
        this.pendingSelected = pendingSelected;
        setSelected(selected);
    }

    @Override
    public void setSelected(boolean selected) {
        // For example, setSelected(true, true) selects the row, and a following plain
        // setSelected(false) is ignored because the flag is already cleared.
        if (pendingSelected) {
            super.setSelected(selected);
            pendingSelected = false;
        }
    }
}
