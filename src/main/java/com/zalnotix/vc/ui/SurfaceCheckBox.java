/*
 * Draws a grid of small coloured rectangles onto a SurfaceView from a background thread that
 * repaints, then sleeps 64 ms. surfaceCreated starts the render thread, and surfaceDestroyed
 * clears the flag that ends its loop. surfaceChanged supplies the size that drawCells needs before
 * it paints anything. setCells hands over the cell count and per-cell colours, which the render
 * thread reads on its next frame.
 */
package com.zalnotix.vc.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SurfaceCheckBox extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Each cell is 16x9 pixels with a 2-pixel gap, so cells repeat every 18 pixels across and
     * every 11 pixels down.
     */
    private final static int CELL_WIDTH=16;
    private final static int CELL_HEIGHT=9;
    private int surfaceWidth=0;
    private int surfaceHeight=0;
    private int cellCount=0;
    private boolean[] checked;
    private int[] colors;
    private SurfaceHolder holder;

    private boolean running=true;
    private Paint paint;
    private Canvas canvas;

    public SurfaceCheckBox(Context context) {
        this(context,null);
    }

    public SurfaceCheckBox(Context context,  AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SurfaceCheckBox(Context context,  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        SurfaceHolder holder = this.getHolder();
        holder.addCallback(this);
    }




    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Reset here so that a surface recreated after surfaceDestroyed gets a fresh render loop.
        running=true;
        paint = new Paint();
        this.holder=holder;
        new Thread(this).start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.holder=holder;
        surfaceWidth=width;
        surfaceHeight=height;
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running=false;
    }

    @Override
    public void run() {
        while (running) {
            try {
                drawCells();
                Thread.sleep(64);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // drawCells catches its own exceptions, so a canvas locked before a failure is
                // still held at this point; posting it here releases the surface for the next
                // frame.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                    canvas = null;
                }
            }
        }
    }
    /**
     * The arrays are kept as given and read on the render thread. colors needs at least cellCount
     * entries, otherwise the draw loop throws and drawCells catches the exception.
     */
    public void setCells(int cellCount,boolean[] checked,int[] colors)
    {
        this.cellCount=cellCount;
        this.checked=checked;
        this.colors=colors;
    }

    private void drawCells()
    {
        if(surfaceWidth<=0||surfaceHeight<=0)return;
        // Cells per row. For example, a 360-pixel-wide surface gives 360/18 = 20, so cell 45 lands
        // at column 5, row 2, with rect (90,22)-(106,31).
        int widthCount=surfaceWidth/(CELL_WIDTH +2);
        try {
            if (canvas == null)
                canvas = holder.lockCanvas();
            // lockCanvas gives null while the surface is not ready, and then this frame is
            // skipped.
            if(canvas==null)return;
            canvas.drawColor(Color.WHITE);

            for(int i=0;checked!=null&&colors!=null&&i<cellCount;i++){
                int x=i%widthCount;
                int y=i/widthCount;
                paint.setColor(colors[i]);
                paint.setStyle(Paint.Style.FILL);
                RectF r2 = new RectF();
                r2.left = x * (CELL_WIDTH + 2);
                r2.top = y * (CELL_HEIGHT + 2);
                r2.right = r2.left + CELL_WIDTH;
                r2.bottom = r2.top + CELL_HEIGHT;
                canvas.drawRect(r2, paint);
            }
            holder.unlockCanvasAndPost(canvas);
            canvas = null;

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
