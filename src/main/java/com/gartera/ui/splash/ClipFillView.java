/*
 * A splash view that paints one bitmap stretched over the whole view and, once started, wipes a
 * second bitmap over it from the left edge. Each frame widens the revealed strip by
 * invalidateDistance pixels and schedules the next frame invalidateTime milliseconds later, with
 * the cover's alpha rising in step with the strip. When the strip spans the full width, a one-shot
 * runnable notifies the SplashListener a second later. Bitmaps come from XML attributes or fall
 * back to bundled images on attach, and are recycled on detach, so start belongs between attach
 * and detach.
 */
package com.gartera.ui.splash;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.gartera.sdk.R;

public class ClipFillView extends View implements SplashView {
    private Paint originPaint;
    private Paint coverPaint;
    private PaintFlagsDrawFilter drawFilter;
    private Rect originRect;
    private Rect destRect;
    private Bitmap originBitmap;
    private Bitmap coverBitmap;
    /**
     * Width in pixels of the cover strip drawn so far. start resets it and onDraw caps it at the
     * view width.
     */
    private int revealWidth = 0;
    /**
     * Gates the reveal: while false, onDraw paints only the origin bitmap.
     */
    private boolean running;
    private int originColor = Color.GRAY;
    private int coverColor = Color.RED;
    private int invalidateTime = 80;
    private int invalidateDistance = 80;
    private SplashListener listener;
    /**
     * Pending finish callback. It sets itself to null when it runs, so the listener is notified at
     * most once per prepare.
     */
    private Runnable finishRunnable;

    public ClipFillView(Context context) {
        super(context);
        initPaints();
    }

    public ClipFillView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipFillView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ClipFillView);
        int n = ta.getIndexCount();
        // Only attributes present in the XML are visited, so each default above stays in force for
        // any attribute left out.
        for (int i = 0; i < n; i++) {
            if (ta.getIndex(i) == R.styleable.ClipFillView_ClipFillViewOriginColor) {
                originColor = ta.getColor(R.styleable.ClipFillView_ClipFillViewOriginColor, originColor);

            } else if (ta.getIndex(i) == R.styleable.ClipFillView_ClipFillViewCoverColor) {
                coverColor = ta.getColor(R.styleable.ClipFillView_ClipFillViewCoverColor, coverColor);

            } else if (ta.getIndex(i) == R.styleable.ClipFillView_ClipFillViewPostTime) {
                invalidateTime = ta.getInt(R.styleable.ClipFillView_ClipFillViewPostTime, invalidateTime);

            } else if (ta.getIndex(i) == R.styleable.ClipFillView_ClipFillViewClipDistance) {
                invalidateDistance = ta.getColor(R.styleable.ClipFillView_ClipFillViewClipDistance, invalidateDistance);

            } else if (ta.getIndex(i) == R.styleable.ClipFillView_ClipFillViewOriginSrc) {
                BitmapDrawable bd = (BitmapDrawable) ta.getDrawable(R.styleable.ClipFillView_ClipFillViewOriginSrc);
                if (bd != null) {
                    originBitmap = bd.getBitmap();
                }

            } else if (ta.getIndex(i) == R.styleable.ClipFillView_ClipFillViewCoverSrc) {
                BitmapDrawable bd = (BitmapDrawable) ta.getDrawable(R.styleable.ClipFillView_ClipFillViewCoverSrc);
                if (bd != null) {
                    coverBitmap = bd.getBitmap();
                }
            }
        }
        ta.recycle();
        initPaints();
        prepare();
    }

    private void initPaints() {
        originPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void prepare() {
        // originBitmap must already be set from the OriginSrc attribute when this runs. onDraw
        // also uses these bounds as the source for the cover bitmap, so the two images are
        // expected to share dimensions.
        originRect = new Rect(0, 0, originBitmap.getWidth(), originBitmap.getHeight());
        // Stays empty until onSizeChanged sets it to the view's size, which stretches both bitmaps
        // over the whole view.
        destRect = new Rect(0, 0, 0, 0);
        originPaint.setColor(originColor);
        // Clears no paint flags and adds anti-aliasing and bitmap filtering to every draw, which
        // smooths the scaled bitmaps.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                // onDraw may post this more than once while the strip sits at full width, so
                // pending copies are removed before the single notification.
                removeCallbacks(finishRunnable);
                finishRunnable = null;
                if (listener != null) {
                    listener.onFinished();
                }
            }
        };
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        destRect.right = getWidth();
        destRect.bottom = getHeight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow recycles and clears both bitmaps, so a view that is attached again
        // reloads the bundled images here.
        if (originBitmap == null || originBitmap.isRecycled()) {
            originBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.splash_logo_origin);
        }
        if (coverBitmap == null || coverBitmap.isRecycled()) {
            coverBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.splash_logo_cover);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending finish notification and stops the reveal, so a detached view does not
        // call the listener.
        if (finishRunnable != null) {
            removeCallbacks(finishRunnable);
        }
        running = false;
        if (originBitmap != null) {
            originBitmap.recycle();
            originBitmap = null;
        }
        if (coverBitmap != null) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(originBitmap, originRect, destRect, originPaint);
        if (!running) {
            return;
        }
        canvas.save();
        // The last step can overshoot, so the strip is clamped to the view width. The clamp also
        // lets the finish check below succeed.
        if (revealWidth > getWidth()) {
            revealWidth = getWidth();
        }
        canvas.clipRect(0, 0, revealWidth, getHeight());
        // Alpha grows linearly with the strip. At width 1000 and a 400-pixel strip it is 400 * 255
        // / 1000 = 102, and it reaches 255 at full width.
        int alpha = (int) (revealWidth * 255 / getWidth());
        coverPaint.setAlpha(alpha);
        canvas.drawBitmap(coverBitmap, originRect, destRect, coverPaint);
        canvas.restore();
        // With width 1000 and a step of 80, strips of 0, 80, ..., 960 are drawn. The next step of
        // 1040 is clamped to 1000, and that frame posts the finish callback after 1000 ms instead
        // of another frame.
        if (revealWidth >= getWidth()) {
            if (finishRunnable != null) {
                postDelayed(finishRunnable, 1000);
            }
        } else {
            revealWidth += invalidateDistance;
            postInvalidateDelayed(invalidateTime);
        }
    }

    public void setCoverColor(int coverColor) {
        this.coverColor = coverColor;
        coverPaint.setColor(coverColor);
        invalidate();
    }

    public void setOriginColor(int originColor) {
        this.originColor = originColor;
        originPaint.setColor(originColor);
        invalidate();
    }

    /**
     * The new delay applies from the next scheduled frame; invalidate only forces one redraw.
     */
    public void setInvalidateTime(int invalidateTime) {
        this.invalidateTime = invalidateTime;
        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        invalidate();
    }

    public void setInvalidateDistance(int invalidateDistance) {
        this.invalidateDistance = invalidateDistance;
    }

    public void setOriginBitmap(int res) {
        this.originBitmap = BitmapFactory.decodeResource(getResources(), res);
    }

    public void setCoverBitmap(int res) {
        this.coverBitmap = BitmapFactory.decodeResource(getResources(), res);
    }

    @Override
    public void start() {
        // Restarts the reveal from an empty strip. The first onDraw after this starts the frame
        // loop, which then schedules itself.
        running = true;
        revealWidth = 0;
        invalidate();
    }

    @Override
    public void setListener(SplashListener listener) {
        this.listener = listener;
    }
}
