/*
 * Shows a guide overlay that steps through three panels in a fixed order: channel, brightness,
 * then volume. currentGuide points at the visible panel and starts at the channel guide. Each
 * showNextGuide call hides that panel, shows the next one and returns true. Once the volume panel
 * is current, the call returns false so the caller knows the sequence is over. The three
 * "understand" buttons share the one listener passed to setOnUnderstandClickListener.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.gartera.config.LanguageManager;
import com.gartera.sdk.phone.R;
import com.zalnotix.tvlayout.TvFrameLayout;

public class PhoneLiveGuideView extends TvFrameLayout {
    private View channelGuide;
    private View channelUnderstand;

    private View brightnessGuide;
    private View brightnessUnderstand;

    private View volumeGuide;
    private View volumeUnderstand;

    private View currentGuide;

    public PhoneLiveGuideView(Context context) {
        this(context, null);
    }

    public PhoneLiveGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LanguageManager.getInstance().initLanguage();

        setFocusableInTouchMode(true);

        inflate(context, R.layout.guide_layout, this);
        channelGuide = findViewById(R.id.guide_channel);
        channelUnderstand = findViewById(R.id.understand_channel);

        brightnessGuide = findViewById(R.id.guide_brightness);
        brightnessUnderstand = findViewById(R.id.understand_brightness);

        volumeGuide = findViewById(R.id.guide_volume);
        volumeUnderstand = findViewById(R.id.understand_volume);

        // Visibility is not set here, so which panels start visible or hidden depends on the
        // layout.
        currentGuide = channelGuide;
    }

    public void setOnUnderstandClickListener(OnClickListener listener) {
        channelUnderstand.setOnClickListener(listener);
        brightnessUnderstand.setOnClickListener(listener);
        volumeUnderstand.setOnClickListener(listener);
    }

    public boolean showNextGuide() {
        if (currentGuide == channelGuide) {
            currentGuide.setVisibility(GONE);
            currentGuide = brightnessGuide;
            currentGuide.setVisibility(VISIBLE);
            return true;
        } else if (currentGuide == brightnessGuide) {
            currentGuide.setVisibility(GONE);
            currentGuide = volumeGuide;
            currentGuide.setVisibility(VISIBLE);
            return true;
        }

        // Reached once the volume panel is current: nothing changes on screen, and the false
        // result tells the caller no guide is left.
        return false;
    }
}
