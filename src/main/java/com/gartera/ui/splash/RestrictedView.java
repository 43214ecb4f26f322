/*
 * A splash screen with two buttons that grow to 1.2 times their size on focus and shrink back when
 * focus leaves, with the right button focused first. Clicks go to one listener supplied through
 * setOnButtonClickListener. Its SplashView methods do nothing, so it never calls a SplashListener,
 * and the caller must act on the button clicks.
 */
package com.gartera.ui.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

import com.gartera.sdk.R;
import com.zalnotix.tvlayout.TvFrameLayout;

public class RestrictedView extends TvFrameLayout implements View.OnFocusChangeListener, SplashView {
    private Button leftButton;
    private Button rightButton;

    public RestrictedView(Context context) {
        super(context);
        init();
    }

    public RestrictedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RestrictedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_splash_restricted, this);
        leftButton = (Button) findViewById(R.id.layout_restricted_button_left);
        rightButton = (Button) findViewById(R.id.layout_restricted_button_right);
        leftButton.setOnFocusChangeListener(this);
        rightButton.setOnFocusChangeListener(this);
        rightButton.requestFocus();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Both buttons share this listener, and the instanceof check limits the scaling to
        // buttons.
        if (v instanceof Button) {
            if (hasFocus) {
                scaleView(v, 1, 1.2f);
            } else {
                scaleView(v, 1.2f, 1);
            }
        }
    }

    private void scaleView(View v, float startScale, float endScale) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(startScale, endScale,
                startScale, endScale, v.getWidth() / 2, v.getHeight() / 2);
        // fillAfter keeps the scaled size after the 150 ms animation, so a focused button stays
        // enlarged until focus leaves. The pivot is the view's centre, measured when the animation
        // starts.
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(150);
        v.startAnimation(scaleAnimation);
    }

    public void setOnButtonClickListener(OnClickListener listener){
        leftButton.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
    }

    @Override
    public void start() {
    }

    @Override
    public void setListener(SplashListener listener) {
    }
}
