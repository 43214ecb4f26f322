/*
 * A two-step guide overlay inflated from video_guide_layout, with a brightness step and a volume
 * step, each with its own acknowledge view. It starts on the brightness step. The first
 * showNextGuide call swaps it for the volume step, and later calls report that there is nothing
 * left to show. One click listener serves both acknowledge views.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.gartera.config.LanguageManager;
import com.gartera.sdk.phone.R;
import com.zalnotix.tvlayout.TvFrameLayout;

public class VideoGuideView extends TvFrameLayout {

    private View guideBrightnessView;
    private View understandBrightnessView;
    private View guideVolumeView;
    private View understandVolumeView;
    /**
     * This starts at the brightness step and only ever moves to the volume step.
     */
    private View currentGuideView;

    public VideoGuideView(Context context) {
        this(context, null);
    }

    public VideoGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LanguageManager.getInstance().initLanguage();
        // The overlay can take focus in touch mode.
        setFocusableInTouchMode(true);
        inflate(context, R.layout.video_guide_layout, this);
        guideBrightnessView = findViewById(R.id.guide_brightness);
        understandBrightnessView = findViewById(R.id.understand_brightness);
        guideVolumeView = findViewById(R.id.guide_volume);
        understandVolumeView = findViewById(R.id.understand_volume);
        currentGuideView = guideBrightnessView;
    }


    /**
     * Both acknowledge views share one listener, so the listener has to tell them apart by the
     * view it receives.
     */
    public void setOnUnderstandClickListener(OnClickListener clickListener) {
        understandBrightnessView.setOnClickListener(clickListener);
        understandVolumeView.setOnClickListener(clickListener);
    }

    /**
     * This returns true exactly once, on the brightness-to-volume switch, by hiding the brightness
     * step and showing the volume step. After that it always returns false and changes nothing,
     * which tells the caller the guide is over. The starting visibility of both steps comes from
     * the layout.
     */
    public boolean showNextGuide() {
        if (currentGuideView == guideBrightnessView) {
            currentGuideView.setVisibility(GONE);
            currentGuideView = guideVolumeView;
            currentGuideView.setVisibility(VISIBLE);
            return true;
        }
        return false;
    }

}
