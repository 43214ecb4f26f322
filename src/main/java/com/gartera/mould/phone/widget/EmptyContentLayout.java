/*
 * Placeholder with an icon and a message for screens without content; setInfo sets the message
 * text and makes the layout visible. Only the two-argument constructor inflates the layout and
 * finds the views, so setInfo needs a view created that way.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.sdk.phone.R;
import com.zalnotix.tvlayout.TvFrameLayout;

public class EmptyContentLayout extends TvFrameLayout {
    private ImageView iconView;
    private TextView messageView;

    public EmptyContentLayout(Context context) {
        super(context);
    }

    public EmptyContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.empty_content_layout, this);

        messageView = (TextView) findViewById(R.id.message);
        iconView = (ImageView) findViewById(R.id.icon);
    }

    public void setInfo(String message) {
        messageView.setText(message);
        setVisibility(VISIBLE);
    }
}
