/*
 * Draws its drawable clipped to a circle or a rounded rectangle through a BitmapShader, and adds a
 * 1-pixel border unless the border colour is transparent. In circle mode, onMeasure forces a
 * square the size of the smaller side and stores the radius. Otherwise onSizeChanged stores a
 * full-size rectangle as the shape. Because radius and rect are only computed in those passes, the
 * mode in effect when they run decides which shape data exists. Every onDraw rebuilds the shader
 * from the current drawable and rescales the bitmap to the view.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.gartera.sdk.phone.R;
import com.gartera.ui.util.ScreenAdapter;

public class RoundImageView extends AppCompatImageView {

    private Paint imagePaint;
    private Paint borderPaint;

    private boolean circle;
    private int radius;

    private BitmapShader shader;
    private Matrix matrix;
    private RectF rect;

    /**
     * The default corner radius is 10, scaled through ScreenAdapter by screen height;
     * setBorderRadius replaces it.
     */
    private int borderRadius = ScreenAdapter.getInstance().scaleHeightExact(10);

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    private void initPaints() {
        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);
        imagePaint.setStyle(Paint.Style.FILL);
        // Filtering smooths the bitmap when the shader matrix scales it.
        imagePaint.setFilterBitmap(true);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(ContextCompat.getColor(getContext(), R.color.round_image_border_color));
        borderPaint.setStrokeWidth(1f);

        matrix = new Matrix();
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    public void setBorderRadius(int radius) {
        this.borderRadius = radius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (circle) {
            int measureWidth = getMeasuredWidth();
            int measureHeight = getMeasuredHeight();
            // For example, a 200×120 measurement becomes 120×120 with radius 60.
            int measureSize = Math.min(measureWidth, measureHeight);
            radius = measureSize / 2;

            setMeasuredDimension(measureSize, measureSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a drawable, nothing is drawn, not even the border. super.onDraw is never called,
        // so the ImageView scale type plays no part.
        if (getDrawable() == null) {
            return;
        }

        updateShader();

        if (circle) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, imagePaint);
            // A transparent border colour resource skips the border stroke entirely.
            if (borderPaint.getColor() != Color.TRANSPARENT) {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, borderPaint);
            }
        } else {
            canvas.drawRoundRect(rect, borderRadius, borderRadius, imagePaint);
            if (borderPaint.getColor() != Color.TRANSPARENT) {
                canvas.drawRoundRect(rect, borderRadius, borderRadius, borderPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only rounded-rectangle mode builds the rectangle; circle mode relies on radius from
        // onMeasure.
        if (!circle) {
            rect = new RectF(0, 0, getWidth(), getHeight());
        }
    }

    private void updateShader() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        Bitmap bitmap = toBitmap(drawable);
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        float scale;
        if (circle) {
            // The shorter bitmap side is scaled to the view size, and the shader is anchored at
            // the top-left. For example, a 400×300 bitmap in a 120-pixel view scales by 0.4 to
            // 160×120, so the right part of the wider image is cut off.
            int bitmapSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
            scale = 1.0f * Math.min(getMeasuredWidth(), getMeasuredHeight()) / bitmapSize;
            matrix.setScale(scale, scale);
        } else {
            // The two axes are scaled separately to fill the view exactly, so the image's aspect
            // ratio is not kept.
            float scaleX = 1.0f * getWidth() / bitmap.getWidth();
            float scaleY = 1.0f * getHeight() / bitmap.getHeight();
            matrix.setScale(scaleX, scaleY);
        }

        shader.setLocalMatrix(matrix);
        imagePaint.setShader(shader);
    }

    private Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable supplies its bitmap directly; any other drawable is rendered into a new
        // bitmap at its intrinsic size on each call.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
