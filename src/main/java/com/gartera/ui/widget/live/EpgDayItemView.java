/*
 * One day cell in an EPG date strip: the constructor inflates the cell and caches its date-number
 * and weekday views, and setDateInfo fills them from an EpgDate, storing it as the tag, or hides
 * the cell when given null. setSelected(boolean) takes effect only after setSelected(selected,
 * true) has armed the pendingSelected flag, and then only once.
 */
package com.gartera.ui.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gartera.bean.EpgDate;
import com.gartera.sdk.R;
import com.zalnotix.tvlayout.TvFrameLayout;

public class EpgDayItemView extends TvFrameLayout {
    private Context mContext;
    private TextView dateNumberView;
    private TextView weekView;

    private boolean pendingSelected;

    public EpgDayItemView(Context context) {
        this(context, null);
    }

    public EpgDayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext    = context;
        inflate(mContext,R.layout.epg_day_item,this);
        dateNumberView = (TextView) findViewById(R.id.epg_time);
        weekView = (TextView) findViewById(R.id.epg_day);
    }

    public void setDateInfo(EpgDate date) {
        if (date != null) {
            setVisibility(VISIBLE);
            // The tag is set only for a non-null date, so a hidden cell keeps the tag of its
            // earlier binding.
            setTag(date);
            dateNumberView.setText(date.getDateNumber());
            weekView.setText(date.getWeek());
        } else {
            setVisibility(INVISIBLE);
        }
    }

    public void setSelected(boolean selected ,boolean pendingSelected){
        this.pendingSelected = pendingSelected ;
        setSelected(selected);
    }

    @Override
    public void setSelected(boolean selected) {
        // Unarmed calls, such as those a parent makes when passing its own selection down, leave
        // the selected state unchanged.
        if(pendingSelected){
            super.setSelected(selected);
            pendingSelected = false ;
        }
    }
}
