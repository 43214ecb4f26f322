/*
 * Draws a debug table of RlpSync records: a yellow header row, then one row per shown record with
 * a label cell, a horizontal timeline bar, a colour-coded health number and a colour-coded rate.
 * onDraw first scans the records for the smallest nonzero f and the largest t among records with
 * nonzero t. drawRow then scales each record's f, c, n, l and t into the timeline column relative
 * to that range. All sizes are scaled by ScreenAdapter.scaleY once in initPaints, and setSyncs and
 * clearSyncs replace the list and request a redraw.
 */
package com.gartera.ui.widget.live;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.gartera.bean.ppcore.RlpSync;
import com.zalnotix.tvlayout.ScreenAdapter;

import java.util.List;

public class DebugSyncView extends View {
    /**
     * Replaced as a whole by setSyncs or clearSyncs; a null or empty list draws nothing at all,
     * not even the header.
     */
    List<RlpSync> rlpSyncs;

    int column1Width;
    int column2Width;
    int column3Width;
    int column4Width;
    int columnGap;
    int rowHeight;

    int bigTextSize;
    int smallTextSize;

    Paint bigPaint;
    Paint smallPaint;
    
    /**
     * Left x of each of the four columns; each starts after the previous column's width plus
     * columnGap.
     */
    int [] columnX;

    /**
     * findBucket maps a value to an index into these thresholds, and that index picks the colour
     * at the same position.
     */
    int [] healthThresholds = {128, 256, 512};
    int [] healthColors = {Color.GREEN, Color.CYAN, Color.YELLOW, Color.RED};
    /**
     * Rate colours run red, yellow, cyan, green and back, so rates between 80 and 120 show green
     * and rates further from that band shift towards red.
     */
    int [] rateThresholds = {40, 60, 80, 120, 150, 200};
    int [] rateColors = {Color.RED, Color.YELLOW, Color.CYAN, Color.GREEN, Color.CYAN, Color.YELLOW, Color.RED};

    public DebugSyncView(Context context) {
        super(context);
        initPaints();
    }

    public DebugSyncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public DebugSyncView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public void clearSyncs(){
        rlpSyncs = null;
        invalidate();
    }

    private void initPaints() {
        // Widths are in design units times scaleY; for example, with scaleY 1.5 the timeline
        // column is 900 px wide.
        column1Width = (int) (ScreenAdapter.scaleY*160);
        column2Width = (int) (ScreenAdapter.scaleY*600);
        column3Width = (int) (ScreenAdapter.scaleY*80);
        column4Width = (int) (ScreenAdapter.scaleY*80);
        columnGap = (int) (ScreenAdapter.scaleY*6);
        rowHeight = (int) (ScreenAdapter.scaleY*30);

        bigTextSize = (int) (ScreenAdapter.scaleY*24);
        smallTextSize = (int) (ScreenAdapter.scaleY*20);

        bigPaint = new Paint();
        bigPaint.setStrokeWidth(1f);
        bigPaint.setColor(Color.BLACK);
        bigPaint.setAntiAlias(true);
        bigPaint.setTextSize(bigTextSize);

        smallPaint = new Paint();
        smallPaint.setStrokeWidth(1f);
        smallPaint.setColor(Color.BLACK);
        smallPaint.setAntiAlias(true);
        smallPaint.setTextSize(smallTextSize);

        columnX = new int[4];
        columnX[0] = 0;
        // With scaleY 1 this gives columnX = 0, 166, 772, 858.
        columnX[1] = columnX[0]+column1Width+columnGap;
        columnX[2] = columnX[1]+column2Width+columnGap;
        columnX[3] = columnX[2]+column3Width+columnGap;
    }


    public void setSyncs(List<RlpSync> syncs){
        rlpSyncs = syncs;
        // The invalidate is posted, so it runs on the view's UI thread whatever thread setSyncs is
        // called from.
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(rlpSyncs == null || rlpSyncs.size() == 0){
            return;
        }
        // min stays Integer.MAX_VALUE if no record has a nonzero f, and max stays 0 if every t is
        // zero. Records with t of 0 count towards neither.
        int min = Integer.MAX_VALUE;
        int max = 0;
        for(RlpSync rlpSync : rlpSyncs){
            if(rlpSync == null || rlpSync.t == 0){
                continue;
            }
            if(max < rlpSync.t){
                max = rlpSync.t;
            }
            if(rlpSync.f != 0 && min > rlpSync.f){
                min = rlpSync.f;
            }
        }

        drawHeader(canvas, min, max);
        // Timeline span in record units with 8 units of padding; for example, min 1000 and max
        // 1092 give step 100, so each unit is 6 px at scaleY 1.
        int step = (max+8-min);
        int row = 0;
        for(RlpSync rlpSync : rlpSyncs){
            if(rlpSync == null || rlpSync.t == 0 || rlpSync.d == 1){
                continue;
            }
            if(rlpSync.p != null){
                if(rlpSync.p.equals("client")){
                    continue;
                }
                if(rlpSync.p.equals("new")){
                    continue;
                }
            }
            // Incremented before drawing, so the first shown record lands at row 1, below the
            // header at y 0. Records with null, t of 0, d of 1, or p of client or new are skipped.
            row ++;
            drawRow(canvas, rlpSync, min, max, step, row);
        }


    }

    private void drawRow(Canvas canvas, RlpSync rlpSync, int min, int max, int step, int row) {

        // column0
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // Rows stack at a pitch of rowHeight plus columnGap; at scaleY 1, row 2 starts at y 72.
        int y = row*(rowHeight+columnGap);
        canvas.drawRect(columnX[0], y, column1Width, y+rowHeight, paint);
        // Centres the p label horizontally in the first column.
        int textWidth = (int) smallPaint.measureText(rlpSync.p);
        smallPaint.setColor(Color.WHITE);
        canvas.drawText(rlpSync.p, (column1Width-textWidth)/2, y+smallTextSize+2, smallPaint);
        // column1
        canvas.drawRect(columnX[1], y, columnX[1]+column2Width, y+rowHeight, paint);
        // column2
        canvas.drawRect(columnX[2], y, columnX[2]+column3Width, y+rowHeight, paint);
        // column3
        canvas.drawRect(columnX[3], y, columnX[3]+column4Width, y+rowHeight, paint);



        // A record with f of 0 gets only empty cell outlines: no bar, health or rate.
        if(rlpSync.f == 0){
            return;
        }

        // step1 f -> c
        int flags2code = (rlpSync.f-min)*column2Width/step;
        int code2flags = (rlpSync.c-rlpSync.f)*column2Width/step;

        drawBar(canvas, columnX[1]+flags2code, y, code2flags, Color.GREEN);

        int code2number = (rlpSync.n-rlpSync.c)*column2Width/step;
        // Each segment is followed by a 1 px black divider, which is why every later x adds 1 per
        // earlier divider.
        drawBar(canvas, columnX[1]+flags2code+code2flags, y, 1, Color.BLACK);

        // step2 c -> n
        drawBar(canvas, columnX[1]+flags2code+code2flags+1, y, code2number, Color.CYAN);

        // This segment subtracts 7 and the l-to-t segment adds 7 back, so together they still span
        // n to t.
        int number2level = (rlpSync.l-rlpSync.n-7)*column2Width/step;
        drawBar(canvas, columnX[1]+flags2code+code2flags+1+code2number, y, 1, Color.BLACK);

        // step3 n -> l
        drawBar(canvas, columnX[1]+flags2code+code2flags+1+code2number+1, y, number2level, Color.RED);

        int level2type = (7+rlpSync.t-rlpSync.l)*column2Width/step;
        drawBar(canvas, columnX[1]+flags2code+code2flags+1+code2number+1+number2level, y, 1, Color.BLACK);

        // step4 l -> t
        drawBar(canvas, columnX[1]+flags2code+code2flags+1+code2number+1+number2level+1, y, level2type, Color.GRAY);

        drawBar(canvas, columnX[1]+flags2code+code2flags+1+code2number+1+number2level+1+level2type, y, 1, Color.BLACK);


        // health
        int health = (rlpSync.n-rlpSync.c)+2*(rlpSync.l-rlpSync.n-7)+3*(rlpSync.t-(-7)-rlpSync.l);
        String healthText = String.valueOf(health);
        int width = (int) bigPaint.measureText(healthText);
        smallPaint.setColor(healthColors[findBucket(health, healthThresholds)]);
        canvas.drawText(healthText, columnX[2]+(column3Width-width)/2, y+bigTextSize, smallPaint);

        // rate
        String rateText = String.valueOf(rlpSync.r);
        width = (int) bigPaint.measureText(rateText);
        // For example, a rate of 70 exceeds 40 and 60 but not 80, so it falls in bucket 2, cyan.
        smallPaint.setColor(rateColors[findBucket(rlpSync.r, rateThresholds)]);
        canvas.drawText(rateText, columnX[3]+(column4Width-width)/2, y+bigTextSize, smallPaint);


    }

    /**
     * Bars are inset 4 pixels from the row's top and bottom, leaving the cell outline visible
     * around them.
     */
    private void drawBar(Canvas canvas, int left, int top, int width, int color){
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(left, top+4, left+width, top+rowHeight-4, paint);
    }

    private void drawHeader(Canvas canvas, int min, int max) {
        Paint paint = new Paint();
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(columnX[0], 0, column1Width, rowHeight, paint);
        String peerId = "PeerId";
        int width = (int) bigPaint.measureText(peerId);
        canvas.drawText(peerId, (column1Width-width)/2, bigTextSize, bigPaint);

        canvas.drawRect(columnX[1], 0, columnX[1]+column2Width, rowHeight, paint);
        // Shows the range as min, span and max; for example, 1000 | <- 92 -> | 1092.
        String syncPath = min+" | <- "+(max-min)+" -> | "+max;
        width = (int) bigPaint.measureText(syncPath);
        canvas.drawText(syncPath, columnX[1]+(column2Width-width)/2, bigTextSize, bigPaint);

        canvas.drawRect(columnX[2], 0, columnX[2]+column3Width, rowHeight, paint);
        String health = "Health";
        width = (int) bigPaint.measureText(health);
        canvas.drawText(health, columnX[2]+(column3Width-width)/2, bigTextSize, bigPaint);

        canvas.drawRect(columnX[3], 0, columnX[3]+column4Width, rowHeight, paint);
        String rate = "Rate";
        width = (int) bigPaint.measureText(rate);
        canvas.drawText(rate, columnX[3]+(column4Width-width)/2, bigTextSize, bigPaint);
    }

    // 返回分桶计数中的桶位置, 索引从0开始
    private int findBucket(int value, int [] thresholds){
        // Returns the first index whose threshold is at least the value. A value above every
        // threshold also returns the last index; for example, health 600 with {128, 256, 512}
        // gives 2.
        for(int i=0; i<thresholds.length; i++){
            if(value <= thresholds[i]){
                return i;
            }
        }
        return (thresholds.length-1);
    }

}
