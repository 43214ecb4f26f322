/*
 * A splash view that fades a logo in while sliding it up into place, then notifies its
 * SplashListener one second after the animation ends. The layout is inflated in the constructor.
 * Each start call builds a new 1.5-second AnimatorSet that reports back to this view through the
 * AnimatorListener methods.
 */
package com.gartera.ui.splash;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.gartera.sdk.R;
import com.zalnotix.tvlayout.ScreenAdapter;
import com.zalnotix.tvlayout.TvFrameLayout;

public class LogoView extends TvFrameLayout
        implements Animator.AnimatorListener, SplashView {

    private SplashListener listener;
    private ImageView logoImage;
    private AnimatorSet animatorSet;

    public LogoView(Context context) {
        this(context, null);
    }

    public LogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.logo_layout, this);
        logoImage = (ImageView) findViewById(R.id.logo);
    }

    public void setImageResource(int resId) {
        logoImage.setImageResource(resId);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the listeners keeps a running set from reaching onAnimationEnd, and so from
        // scheduling the listener callback, once the view has left the window.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet = null;
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The listener is checked when the animation ends, so a listener set after start still
        // gets the callback.
        if (listener != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onFinished();
                }
            }, 1000);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void start() {
        // The logo starts 170 times ScreenAdapter.scaleY pixels below its resting position and
        // moves up to translationY 0 while its alpha goes from 0 to 1.
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(logoImage, "translationY", 170 * ScreenAdapter.scaleY, 0);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(logoImage, "alpha", 0f, 1f);

        animatorSet = new AnimatorSet();
        animatorSet.setDuration(1500L);
        animatorSet.playTogether(alphaAnim, translationAnim);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(this);
        animatorSet.start();
    }

    @Override
    public void setListener(SplashListener listener) {
        this.listener = listener;
    }
}
