/*
 * Overlay that switches between a progress animation with text, a plain message and a decoded
 * background image. showLoading and showLoadingWithBackground start the ImageProgress animation,
 * while showMessage and showVideoBackground stop and hide it. hideLoading stops it, drops any
 * background and hides the whole view. Every show method also makes the view visible.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gartera.sdk.phone.R;
import com.gartera.ui.view.ImageProgress;
import com.gartera.ui.view.century.CenturyTextView;
import com.zalnotix.tvlayout.TvFrameLayout;

public class LoadingLayout extends TvFrameLayout {

    private TextView progressText;
    private ImageProgress progressView;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.live_loading_view, this);
        // The layout must supply a CenturyTextView at this id for the cast to succeed.
        progressText = (CenturyTextView) findViewById(R.id.live_tv_loading_progress_text);
        progressView = (ImageProgress) findViewById(R.id.live_tv_loading_image_progress);
    }

    public void hideLoading() {
        if (progressView != null) {
            progressView.stopLoading();
        }
        // Clearing the background drops this view's reference to any decoded bitmap drawable.
        setBackground(null);
        setVisibility(GONE);
    }

    public void showLoading(String info) {
        setVisibility(VISIBLE);
        // This does not make progressView visible again. After showMessage or showVideoBackground
        // has hidden it, showLoadingWithBackground brings it back.
        progressView.startLoading();
        progressText.setText(info);
    }

    public void showMessage(String message) {
        setVisibility(VISIBLE);
        progressView.stopLoading();
        progressView.setVisibility(GONE);
        progressText.setText(message);
    }

    /**
     * 显示视频播放背景
     */
    public void showVideoBackground() {
        setVisibility(VISIBLE);
        progressView.stopLoading();
        progressView.setVisibility(GONE);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 decodes at half width and height, and RGB_565 stores two bytes per pixel.
        // A 1920x1080 image thus becomes 960x540 at about 1 MB.
        options.inSampleSize = 2;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_video, options);
        setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    public void showLoadingWithBackground(String message, int backgroundId) {
        setVisibility(VISIBLE);
        progressView.setVisibility(VISIBLE);
        progressView.startLoading();
        progressText.setText(message);
        // A backgroundId of 0 means no image and clears any earlier background.
        if (backgroundId != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), backgroundId, options);
            setBackground(new BitmapDrawable(getResources(), bitmap));
        } else {
            setBackground(null);
        }
    }
}
