/*
 * A progress bar with a text label that slides along it to mark a position, built from an inflated
 * layout and styled by custom XML attributes. initView applies the attributes, then keeps the
 * label's base left margin and the bar's track width. updateIndicator places the label at that
 * base margin plus progress/max of the track width. setProgress and setSecondaryProgress go
 * straight to the inner ProgressBar; the progress field records only the last indicator position.
 */
package com.zalnotix.player.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnotix.player.R;

public class IndicatorSeekBar extends TvFrameLayout {

    private ProgressBar progressBar;
    private TextView indicatorText;
    private int indicatorBaseMargin;
    private int trackWidth;
    private int progress;

    public IndicatorSeekBar(Context context) {
        super(context);
        initView(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public int getMax() {
        return progressBar.getMax();
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    private void initView(Context context, AttributeSet attrs) {
        DisplayScaler.init(context);

        progress = 0;
        // Turning clipping off lets the label draw past this view's bounds when it sits near
        // either end.
        setClipChildren(false);
        setClipToPadding(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext())
            .inflate(R.layout.layout_indicator_seekbar, this, false);
        // Added through TvFrameLayout.addView, so the inflated view's size, margins and padding
        // are scaled by the display ratios.
        addView(view, 0, params);
        indicatorText = (TextView) view.findViewById(R.id.tv_indicator);
        progressBar = (ProgressBar) view.findViewById(R.id.iv_progress);
        // The default max of 1000 holds until setMax is called.
        progressBar.setMax(1000);


        TypedArray tagArray = context.obtainStyledAttributes(attrs,
            R.styleable.IndicatorSeekBar);
        Drawable indicatorDraw = tagArray.getDrawable(R.styleable.IndicatorSeekBar_indicatorDrawable);
        if (null != indicatorDraw) {
            // setBackground only exists from API 16; older versions use the older setter.
            if (Build.VERSION.SDK_INT >= 16) {
                indicatorText.setBackground(indicatorDraw);
            } else {
                indicatorText.setBackgroundDrawable(indicatorDraw);
            }
        }
        // A missing attribute reads as 0, and 0 means keep the layout's margin, so a zero margin
        // cannot be forced from XML.
        int indicatorMarginLeft = tagArray.getDimensionPixelSize
            (R.styleable.IndicatorSeekBar_indicatorMarginLeft, 0);
        // The cast requires the label's parent in the inflated layout to be a LinearLayout.
        LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) indicatorText
            .getLayoutParams();
        if (indicatorMarginLeft != 0) {
            indicatorParams.leftMargin = indicatorMarginLeft;
        }
        int indicatorTestSize = tagArray.getDimensionPixelSize(R.styleable.
            IndicatorSeekBar_indicatorTextSize, 0);
        if (indicatorTestSize != 0) {
            indicatorText.setTextSize(indicatorTestSize);
        }
        Drawable progressDrawable = tagArray.getDrawable(R.styleable
            .IndicatorSeekBar_progressStyle);
        if (null != progressDrawable) {
            progressBar.setProgressDrawable(progressDrawable);
        }
        int progressHeight = tagArray.getDimensionPixelSize(R.styleable
            .IndicatorSeekBar_progressHeight, 0);
        int progressWidth = tagArray.getDimensionPixelSize(R.styleable
            .IndicatorSeekBar_progressWidth, 0);

        ViewGroup.LayoutParams progressBarLayoutParams = progressBar.getLayoutParams();
        if (progressHeight != 0) {
            // Only the bar's size is scaled by the display ratios here; the label margin and text
            // size are used as read.
            progressBarLayoutParams.height = DisplayScaler.scaleHeight(progressHeight);
        }
        if (progressWidth != 0) {
            progressBarLayoutParams.width = DisplayScaler.scaleWidth(progressWidth);
        }

        tagArray.recycle();

        // Read after the attribute is applied, so it holds either the XML override or the layout's
        // own margin.
        indicatorBaseMargin = ((LinearLayout.LayoutParams) indicatorText.getLayoutParams())
            .leftMargin;
        // This is the layout width as it stands after init, not a measured width, and it does not
        // change later.
        trackWidth = progressBarLayoutParams.width;

    }

    /**
     * Returns the value last passed to updateIndicator, not what setProgress set.
     */
    public int getProgress() {
        return progress;
    }

    public void updateIndicator(String text, int progress) {
        progressBar.setVisibility(VISIBLE);
        this.progress = progress;
        int total = progressBar.getMax();
        // A max of 0 would divide by zero, so the label's text and place stay as they were.
        if(total == 0) {
            return;
        }
        // The product is taken as long so large positions times the width cannot overflow int;
        // e.g. 45000 of 90000 on a 1200 px track gives 600 px past the base.
        long indicatorMargin = (long) progress * trackWidth / total;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
            indicatorText.getLayoutParams();
        params.setMargins((int) indicatorMargin + indicatorBaseMargin, 0, 0, 0);
        indicatorText.setText(text);
        // Setting the params again makes the new margin take effect on the next layout.
        indicatorText.setLayoutParams(params);
        indicatorText.invalidate();
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setSecondaryProgress(int progress) {
        progressBar.setSecondaryProgress(progress);
    }

    public void setIndicatorVisibility(int visiblity) {
        indicatorText.setVisibility(visiblity);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
