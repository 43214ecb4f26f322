/*
 * Renders a tab from an inflated layout with a name label. Selecting the tab also turns on fake
 * bold on the label's paint, and deselecting turns it off.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gartera.sdk.phone.R;
import com.zalnotix.tvlayout.TvLinearLayout;

public class TabCustomView extends TvLinearLayout {

    private TextView tabNameView;

    public TabCustomView(Context context) {
        this(context, null);
    }

    public TabCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.tab_custom_view, this);

        tabNameView = (TextView) findViewById(R.id.tab_name);
    }

    public void setTabName(String tabName) {
        tabNameView.setText(tabName);
    }

    @Override
    public void setSelected(boolean selected) {
        // The super call comes first so the normal selected state still reaches the child views;
        // the bold toggle is only applied on top of it.
        super.setSelected(selected);

        // Fake bold is set on the paint rather than by swapping the typeface, so the label keeps
        // its font and only its stroke is thickened.
        if (selected) {
            tabNameView.getPaint().setFakeBoldText(true);
        } else {
            tabNameView.getPaint().setFakeBoldText(false);
        }
    }
}
