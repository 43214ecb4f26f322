/*
 * Overlay with two independent parts: an error content area and a flow prompt with a continue-play
 * button. Each show method makes the whole view visible plus its part. Each hide method hides only
 * its own part, so the caller hides the overlay itself.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.gartera.sdk.phone.R;
import com.zalnotix.tvlayout.TvFrameLayout;

public class NetworkErrorLayout extends TvFrameLayout {

    private View errorContent;
    private View flowPrompt;
    private TextView continuePlayButton;

    public NetworkErrorLayout(Context context) {
        this(context, null);
    }

    public NetworkErrorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkErrorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.live_net_error_layout, this);
        errorContent = findViewById(R.id.error_content);
        flowPrompt = findViewById(R.id.flow_prompt);
        continuePlayButton = (TextView) findViewById(R.id.continue_play);
    }

    public void setContinuePlayListener(View.OnClickListener listener) {
        // Continue-play clicks go straight to the caller's listener; the prompt stays until
        // hideFlowPrompt is called.
        continuePlayButton.setOnClickListener(listener);
    }

    public void hideErrorContent() {
        // Leaves the overlay visible, since the flow prompt may still be showing.
        errorContent.setVisibility(GONE);
    }

    public void showErrorContent() {
        setVisibility(VISIBLE);
        errorContent.setVisibility(VISIBLE);
    }

    public void hideFlowPrompt() {
        // Leaves the overlay visible, since the error content may still be showing.
        flowPrompt.setVisibility(GONE);
    }

    public void showFlowPrompt() {
        setVisibility(VISIBLE);
        flowPrompt.setVisibility(VISIBLE);
    }
}
