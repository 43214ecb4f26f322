/*
 * Draws a custom seek bar: a rounded track split into a filled and an unfilled part, plus a round
 * thumb, with sizes scaled by ScreenAdapter. Playback pushes values in through setProgress, which
 * is ignored during a drag so updates do not pull the thumb away from the finger. A drag moves
 * progress by the horizontal distance from the touch-down point, converted to progress units with
 * max divided by width. On release the value is clamped to 0..max and sent as a SeekEvent on the
 * default EventBus.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gartera.bean.event.SeekEvent;
import com.gartera.sdk.phone.R;
import com.zalnotix.tvlayout.ScreenAdapter;

import de.greenrobot.event.EventBus;

public class ProgressView extends View {

    private static final String TAG = "ProgressView";

    // 进度条高度
    private int barHeight = (int) (8 * ScreenAdapter.scaleY);
    // 进度条圆角半径
    private int roundRadius;
    // 进度条值圆半径
    private int thumbRadius = (int) (22 * ScreenAdapter.scale);

    private int progress = 0;
    private int max = 0;

    private Paint progressPaint;
    private Paint defaultPaint;
    private Paint circlePaint;

    /**
     * Progress units per pixel; computed on each move and reused on release.
     */
    private float seekScale;
    private float progressScale;

    /**
     * The drag anchor: the x position and the progress at touch-down. Moves are measured from
     * these, so the finger need not start on the thumb.
     */
    private float touchStartX;
    private int dragStartProgress;
    /**
     * True from touch-down to touch-up; while set, setProgress changes nothing.
     */
    private boolean dragging;

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        Resources resources = context.getResources();
        int progressColor = resources.getColor(R.color.vod_progress_progress);
        int defaultColor = resources.getColor(R.color.vod_progress_default);
        int circleColor = resources.getColor(R.color.vod_progress_circle);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);

        defaultPaint = new Paint();
        defaultPaint.setAntiAlias(true);
        defaultPaint.setColor(defaultColor);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(circleColor);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressView);
        roundRadius = (int) typedArray.getDimension(R.styleable.ProgressView_roundRadius, 0);
        // A positive attribute value is multiplied by ScreenAdapter.scale; zero leaves square
        // corners.
        if (roundRadius > 0) {
            roundRadius = (int) (roundRadius * ScreenAdapter.scale);
        }
    }

    public ProgressView(Context context) {
        this(context, null);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                dragStartProgress = progress;
                dragging = true;
                // Claiming touch-down is what makes the later move and up events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE: {
                int touchX = (int) event.getX();

                // For example, max 6000 on a 300-pixel bar gives 20 units per pixel, so a 15-pixel
                // move right from 1000 sets 1300. The value is not clamped here; onDraw clamps it.
                seekScale = max / (float) getWidth();
                progress = (int) (dragStartProgress + (touchX - touchStartX) * seekScale);
                postInvalidate();
            }

            break;

            case MotionEvent.ACTION_UP: {
                int touchX = (int) event.getX();

                progress = (int) (dragStartProgress + (touchX - touchStartX) * seekScale);
                // The value is clamped before posting, so a SeekEvent always carries a value
                // between 0 and max.
                if (progress < 0) {
                    progress = 0;
                } else if (progress > max) {
                    progress = max;
                }
                invalidate();

                EventBus.getDefault().post(new SeekEvent(progress));
                dragging = false;
            }
            break;
        }

        return super.onTouchEvent(event);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // Writes the clamped value back into progress, so a drag past either end is stored at the
        // limit.
        if (progress < 0) {
            progress = 0;
        } else if (progress > max) {
            progress = max;
        }

        // With no maximum yet, the whole track is drawn unfilled and the thumb rests at the left
        // end.
        if (max <= 0) {
            RectF defaultRect = new RectF(0,
                                          (getHeight() - barHeight) / 2,
                                          getWidth(),
                                          (getHeight() + barHeight) / 2);

            canvas.drawRoundRect(defaultRect, roundRadius, roundRadius, defaultPaint);
            canvas.drawCircle(thumbRadius, getHeight() / 2, thumbRadius, circlePaint);
        } else {
            // For example, width 300, max 6000 and progress 1500 give a filled width of 75 pixels.
            progressScale = getWidth() / (float) max;
            int progressWidth = (int) (progress * progressScale);

            RectF progressRect = new RectF(0,
                                           (getHeight() - barHeight) / 2,
                                           progressWidth,
                                           (getHeight() + barHeight) / 2);
            RectF defaultRect = new RectF(progressWidth,
                                          progressRect.top,
                                          getWidth(),
                                          progressRect.bottom);
            canvas.drawRoundRect(progressRect, roundRadius, roundRadius, progressPaint);
            canvas.drawRoundRect(defaultRect, roundRadius, roundRadius, defaultPaint);

            // The thumb centre travels width minus one diameter, so the circle stays inside the
            // view. With radius 22 and width 300, the centre runs from 22 to 278, and progress
            // 1500 of 6000 places it at 22 + 256 × 0.25 = 86.
            float thumbScale = (getWidth() - thumbRadius * 2) / (float) max;
            canvas.drawCircle(thumbRadius + thumbScale * progress,
                              getHeight() / 2,
                              thumbRadius,
                              circlePaint);
        }
    }

    public void setProgress(int current, int duration) {
        if (!dragging) {
            // Every call replaces max as well, so the bar's range follows whatever duration the
            // caller passes.
            max = duration;
            progress = current;
            invalidate();
        }
    }

}
