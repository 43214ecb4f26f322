/*
 * Tab item holding an icon and a label, filled by either setTab overload from a string resource id
 * or a plain string. setSelected and setPressed pass a factor of 1.2 or 1.0 to scaleItem.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.sdk.phone.R;
import com.zalnotix.player.ui.TvLinearLayout;

public class HomeTabItem extends TvLinearLayout {

    private ImageView tabIcon;
    private TextView tabName;

    public HomeTabItem(Context context) {
        this(context, null);
    }

    public HomeTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.home_tab_item, this);
        tabIcon = (ImageView) findViewById(R.id.tab_icon);
        tabName = (TextView) findViewById(R.id.tab_name);
    }

    public void setTab(int iconId, int textId) {
        tabIcon.setImageResource(iconId);
        tabName.setText(textId);
    }

    public void setTab(int iconId, String name) {
        tabIcon.setImageResource(iconId);
        tabName.setText(name);
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            scaleItem(1.2f);
        } else {
            scaleItem(1.0f);
        }
        super.setSelected(selected);
    }

    @Override
    public void setPressed(boolean pressed) {
        // A released press returns to factor 1.0 only when the tab is not selected, so a selected
        // tab keeps 1.2.
        if (pressed) {
            scaleItem(1.2f);
        } else if (isSelected()) {
            scaleItem(1.2f);
        } else {
            scaleItem(1.0f);
        }
        super.setPressed(pressed);
    }

    private void scaleItem(float scale) {
    }
}
