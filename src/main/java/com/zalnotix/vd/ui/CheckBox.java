/*
 * Draws a grid of coloured cells on a SurfaceView from a background thread. surfaceCreated starts
 * the drawing thread, surfaceChanged records the size, and surfaceDestroyed clears running so the
 * loop ends. setData supplies the cell count and colours, which each pass reads without locking.
 */
package com.zalnotix.vd.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CheckBox extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private SurfaceHolder holder;
    private Paint paint;
    private Canvas canvas;
    private int width = 0;
    private int height = 0;
    private int count = 0;
    private boolean[] enabled;
    private int[] colors;
    private boolean running = true;

    public CheckBox(Context context) {
        this(context, null);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // running is reset so that a recreated surface draws again, and every creation starts
        // another thread.
        running = true;
        paint = new Paint();
        this.holder = holder;
        Thread thread = new Thread(this);
        thread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.holder = holder;
        this.width = width;
        this.height = height;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
    }

    @Override
    public void run() {
        // The loop redraws about every 64 ms; the finally block posts a canvas that is still
        // locked, so the surface is released even when a pass stops early.
        while (running) {
            try {
                drawCells();
                Thread.sleep(64);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                    canvas = null;
                }
            }
        }
    }

    /**
     * The arrays are kept by reference, and colors needs at least count entries; nothing is drawn
     * until both arrays are non-null.
     */
    public void setData(int count, boolean[] enabled, int[] colors) {
        this.count = count;
        this.enabled = enabled;
        this.colors = colors;
    }

    private void drawCells() {
        // Drawing waits until surfaceChanged has supplied a size.
        if (width <= 0 || height <= 0) {
            return;
        }
        // Each cell uses an 18 px column and an 11 px row, and is drawn 16 by 9 px. For example, a
        // width of 180 gives 10 columns, so cell 23 sits in column 3, row 2, drawn from (54,22) to
        // (70,31).
        int colCount = width / 18;
        try {
            if (canvas == null) {
                canvas = holder.lockCanvas();
            }
            if (canvas != null) {
                canvas.drawColor(Color.WHITE);
                if (enabled != null && colors != null) {
                    for (int i = 0; i < count; i++) {
                        int x = i % colCount;
                        int y = i / colCount;
                        paint.setColor(colors[i]);
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawRect(18 * x,
                                11 * y,
                                18 * x + 16,
                                11 * y + 9,
                                paint);
                    }
                }
                holder.unlockCanvasAndPost(canvas);
                canvas = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
