/*
 * Battery indicator drawn from four rectangles computed in onSizeChanged: a small cap on the
 * right, a white outer frame, a black inner area inset by padding, and a white bar inset by twice
 * the padding. setProgress moves only the bar's right edge, as a percentage of the bar width
 * recorded at layout. All sizes scale with ScreenAdapter.scale.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalnotix.tvlayout.ScreenAdapter;

public class ElectricityView extends View {
    private Paint borderPaint;
    private Paint backgroundPaint;
    private Paint progressPaint;
    private RectF outerRect;
    private RectF innerRect;
    private RectF progressRect;
    private RectF capRect;
    private int progressWidth;
    // 外框圆角
    private int cornerRadius = (int) ((ScreenAdapter.scale) * 6);
    // 电量框与进度的间距
    private int padding = (int) ((ScreenAdapter.scale) * 4);
    // 电池头高度
    private int capHeight = (int) ((ScreenAdapter.scale) * 14);
    // 电池头宽度
    private int capWidth = (int) ((ScreenAdapter.scale) * 4);

    /**
     * Paints and rectangles are created only by the two-argument constructor, so this one leaves
     * them null.
     */
    public ElectricityView(Context context) {
        super(context);
    }

    public ElectricityView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    private void initPaints() {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.parseColor("#ffffff"));

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.parseColor("#000000"));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(Color.parseColor("#ffffff"));

        outerRect = new RectF();
        progressRect = new RectF();
        innerRect = new RectF();
        capRect = new RectF();
    }

    public void setProgress(int progress) {
        // Multiplying before dividing limits truncation to one step: with progressWidth 120 and
        // progress 45, 120 * 45 / 100 = 54, so right = left + 54. Before the first layout
        // progressWidth is 0 and the bar has no width.
        progressRect.right = progressRect.left + progressWidth * progress / 100;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example with scale 1, w 60, h 30: cap (52,8,60,22), outer (0,0,56,30), inner
        // (4,4,52,26), bar (8,8,48,22) with width 40. The cap starts twice its width from the
        // right edge, so the outer frame covers its left half.
        capRect.set(w - capWidth * 2, (h - capHeight) / 2, w, (h + capHeight) / 2);

        outerRect.set(0, 0, w - capWidth, h);

        innerRect.set(padding, padding, w - padding - capWidth, h - padding);

        // Resetting the bar to full width on every size change drops the last setProgress value
        // until it is called again.
        progressRect.set(padding * 2, padding * 2, w - padding * 2 - capWidth, h - padding * 2);
        progressWidth = (int) (progressRect.right - progressRect.left);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(capRect, capWidth, capWidth, borderPaint);

        // Drawn in order so each shape paints over the previous one: the black inner area turns
        // the white outer frame into a border, and the bar lies on top.
        canvas.drawRoundRect(outerRect, cornerRadius, cornerRadius, borderPaint);

        canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, backgroundPaint);

        canvas.drawRect(progressRect, progressPaint);
    }
}
