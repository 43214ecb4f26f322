/*
 * Error panel with a prompt message and a retry button. The caller sets both texts through setInfo
 * and handles retries through setRetryClickListener.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.sdk.phone.R;
import com.zalnotix.tvlayout.TvFrameLayout;

public class LoadErrorLayout extends TvFrameLayout {
    private TextView promptMessage;
    private TextView retryButton;
    private ImageView icon;

    public LoadErrorLayout(Context context) {
        super(context);
    }

    public LoadErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.load_error_layout, this);
        promptMessage = (TextView) findViewById(R.id.prompt_message);
        retryButton = (TextView) findViewById(R.id.retry);
        icon = (ImageView) findViewById(R.id.icon);
    }

    public void setRetryClickListener(View.OnClickListener listener) {
        // Retry clicks go straight to the caller's listener; the panel itself neither hides nor
        // changes on retry.
        retryButton.setOnClickListener(listener);
    }

    public void setInfo(String errorText, String retryText) {
        promptMessage.setText(errorText);
        retryButton.setText(retryText);
    }
}
