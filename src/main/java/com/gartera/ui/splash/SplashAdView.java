/*
 * Shows a cached splash ad image with a five-second countdown, and hands either a click or the
 * countdown's end to an AdListener2. showAd decodes the image file for the given ad and starts the
 * countdown. Clicking the image stops the countdown, reports the seconds watched and passes on the
 * ad's URL. When the countdown runs out, it reports and calls onAdFinished instead. Both outcomes
 * go through AdReportManager.
 */
package com.gartera.ui.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lordara.base.utils.PackageUtils;
import com.lordara.base.utils.StringUtils;
import com.gartera.ad.manager.AdReportManager;
import com.gartera.bean.response.ad.AdBean;
import com.gartera.sdk.R;
import com.gartera.ui.view.RecycleImageView;
import com.gartera.ui.view.century.CenturyTextView;
import com.gartera.util2.SplashCache;
import com.zalnotix.tvlayout.TvFrameLayout;

import java.io.File;

public class SplashAdView extends TvFrameLayout implements View.OnClickListener {
    private RecycleImageView adImage;
    private CenturyTextView timeView;
    private CenturyTextView infoText;
    private int remainingSeconds = 5;
    private AdBean adBean;
    private long startTime;
    private AdListener2 listener;
    private CountdownTask countdownTask;
    /**
     * Hides the info text in showAd, so it must be set before showAd to take effect.
     */
    private boolean isPhone = false;

    public SplashAdView(Context context) {
        super(context);
        initViews();
    }

    public SplashAdView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SplashAdView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_splash_ad, this);
        adImage = (RecycleImageView) findViewById(R.id.splash_ad_image_view);
        timeView = (CenturyTextView) findViewById(R.id.splash_ad_time);
        infoText = (CenturyTextView) findViewById(R.id.splash_ad_info);
        TextView versionTV = (TextView) findViewById(R.id.splash_ad_version);
        String platformVersionStr = getContext().getString(R.string.global_version_string, PackageUtils.getCurrentVersionName(getContext()));
        versionTV.setText(platformVersionStr);

        adImage.setOnClickListener(this);
        countdownTask = new CountdownTask();
    }

    public boolean showAd(AdBean adBean) {
        // The view is made visible before the file check, so it stays visible even when false is
        // returned and no image is shown.
        setVisibility(View.VISIBLE);
        File adFile = SplashCache.getSplashFile(adBean);
        if (adFile != null && adFile.exists()) {
            if (isPhone) {
                infoText.setVisibility(View.GONE);
            } else {
                infoText.setVisibility(View.VISIBLE);
            }
            startTime = System.currentTimeMillis();
            this.adBean = adBean;

            Bitmap bitmap = BitmapFactory.decodeFile(adFile.getAbsolutePath());
            adImage.setImageBitmap(bitmap);
            adImage.requestFocus();
            timeView.setText(remainingSeconds + "S");

            // The first tick runs one second after the initial 5S label.
            postDelayed(countdownTask, 1000);
            return true;
        } else {
            return false;
        }
    }

    public void setPhone(boolean phone) {
        isPhone = phone;
    }

    @Override
    public void onClick(View v) {
        // Clicks before an ad is shown, or on an ad without a URL, are ignored, and the countdown
        // keeps running.
        if (adBean == null || StringUtils.isEmpty(adBean.getUrl())) {
            return;
        }
        // Whole seconds since showAd, truncated, so 3700 ms counts as 3.
        long times = (System.currentTimeMillis() - startTime) / 1000;
        // Cancels the pending tick so that onAdFinished is not also called after a click.
        removeCallbacks(countdownTask);
        AdReportManager.getInstance().reportAd(adBean, 2, (int) times);

        if (listener != null) {
            listener.onAdClicked(adBean.getUrl());
        }
    }

    public AdListener2 getListener() {
        return listener;
    }

    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    private class CountdownTask implements Runnable {
        @Override
        public void run() {
            // Starting from 5, ticks one second apart show 5S, 4S, 3S, 2S, 1S and 0S while the
            // count falls to -1. On that sixth tick the label is set to 0S again, the end is
            // reported and the listener is told, about six seconds after showAd.
            timeView.setText(remainingSeconds + "S");
            remainingSeconds--;

            if (remainingSeconds >= 0) {
                postDelayed(this, 1000);
            } else if (remainingSeconds < 0) {
                timeView.setText("0S");
                AdReportManager.getInstance().reportAd(adBean, 1, 5);

                if (listener != null) {
                    listener.onAdFinished("run");
                }
            }
        }
    }

    public interface AdListener2 {
        void onAdClicked(String url);

        void onAdFinished(String scene);
    }
}
