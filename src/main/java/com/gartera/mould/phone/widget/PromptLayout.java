/*
 * Shows a prompt panel with an optional icon, a message and an OK button. Each setPromptInfo
 * variant fills in its parts and makes the whole panel visible. The message-only form hides both
 * the button and the icon, and the forms that take an icon show it. onTouchEvent returns true for
 * every event, so touches that reach the panel stop there instead of passing to views behind it.
 * Colours and the OK listener are set separately and are left untouched by setPromptInfo.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartera.sdk.phone.R;
import com.zalnotix.tvlayout.TvFrameLayout;

public class PromptLayout extends TvFrameLayout {
    private TextView messageView;
    private TextView okButton;
    private ImageView iconView;

    public PromptLayout(Context context) {
        super(context);
    }

    public PromptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.play_prompt_layout, this);

        messageView = (TextView) findViewById(R.id.prompt_message);
        okButton = (TextView) findViewById(R.id.prompt_ok);
        iconView = (ImageView) findViewById(R.id.icon);
    }

    public void setPromptInfo(String message, String okString) {
        iconView.setVisibility(GONE);
        messageView.setText(message);
        okButton.setText(okString);
        setVisibility(View.VISIBLE);
    }

    public void setPromptInfo(int iconResId, String message, String okString) {
        // Zero serves as "no icon": it hides the icon instead of loading a resource.
        if (iconResId != 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconResId);
        } else {
            iconView.setVisibility(View.GONE);
        }
        messageView.setText(message);
        okButton.setText(okString);
        setVisibility(View.VISIBLE);
    }

    public void setPromptColor(int msgColor, int btnColor) {
        messageView.setTextColor(msgColor);
        okButton.setTextColor(btnColor);
    }

    public void setPromptColor(int msgColor) {
        messageView.setTextColor(msgColor);
    }

    public void setPromptInfo(int icon, String message) {
        // The message-only form runs first and hides the icon and the button; the icon is then
        // shown again with the given image, while the button stays hidden.
        setPromptInfo(message);
        iconView.setImageResource(icon);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setPromptInfo(String message) {
        messageView.setText(message);
        okButton.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    public void setPromptOkListener(OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every event, including those on empty areas, so the panel blocks interaction
        // underneath while it is visible.
        return true;
    }

}
