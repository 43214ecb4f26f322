/*
 * A loading splash that starts an image-based progress animation and calls its SplashListener
 * three seconds after start.
 */
package com.gartera.ui.splash;

import android.content.Context;
import android.util.AttributeSet;

import com.gartera.sdk.R;
import com.gartera.ui.view.ImageProgress;
import com.zalnotix.tvlayout.TvFrameLayout;

public class SplashLoadingView extends TvFrameLayout implements SplashView {
    private ImageProgress progress;
    private SplashListener listener;

    public SplashLoadingView(Context context) {
        super(context);
        initViews();
    }

    public SplashLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SplashLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_splash_loading, this);
        progress = (ImageProgress) findViewById(R.id.splash_loading_progress);
    }

    @Override
    public void start() {
        // The progress image is set on every start, just before the animation begins. The
        // three-second timer below runs separately from the progress, and the listener is read
        // only when the timer fires.
        progress.setImageId(R.mipmap.splash_progress);
        progress.start();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinished();
                }
            }
        }, 3000);
    }

    @Override
    public void setListener(SplashListener listener) {
        this.listener = listener;
    }
}
