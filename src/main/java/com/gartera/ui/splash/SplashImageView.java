/*
 * A plain image splash that, once started, waits three seconds and then calls its SplashListener.
 * The listener is read when the delay ends, so one set after start is still called. With no
 * listener, the delay passes without effect.
 */
package com.gartera.ui.splash;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SplashImageView extends AppCompatImageView implements SplashView {
    private SplashListener listener;

    public SplashImageView(Context context) {
        super(context);
    }

    public SplashImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void start() {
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
