/*
 * Wraps any content in a FrameLayout that paints its own rounded-corner background inside a
 * full-size dialog window. The constructor stretches the window to match its parent, creates the
 * wrapper filled with #F1F1F1, and installs the wrapper as the real content view at wrap-content
 * size. The setContentView overrides then add views into that wrapper instead of replacing it, so
 * subclasses keep the rounded frame.
 */
package com.lordara.base.version.widget.mobile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lordara.base.R;

public class RoundedDialog extends Dialog {

    private RoundedFrameLayout contentLayout;

    public RoundedDialog(@NonNull Context context) {
        this(context, R.style.Dialog);
    }

    public RoundedDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);

        final Window window = getWindow();
        if (window != null) {
            // The window's own attribute object is edited and written back, so the rest of the
            // theme's attributes are kept.
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }

        contentLayout = new RoundedFrameLayout(getContext());
        contentLayout.setBackgroundColor(Color.parseColor("#F1F1F1"));
        // Calls super directly because this class's setContentView overrides redirect into
        // contentLayout.
        super.setContentView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Each call adds another child to the wrapper; earlier content is not removed.
        getLayoutInflater().inflate(layoutResID, contentLayout);
    }

    @Override
    public void setContentView(@NonNull View view) {
        contentLayout.addView(view);
    }

    @Override
    public void setContentView(@NonNull View view, @Nullable ViewGroup.LayoutParams params) {
        contentLayout.addView(view, params);
    }

    private class RoundedFrameLayout extends FrameLayout {

        private Paint paint;
        private RectF rect;
        private int radius;

        public RoundedFrameLayout(@NonNull Context context) {
            super(context);
            // FrameLayout skips onDraw by default; without this line the rounded background would
            // never be painted.
            setWillNotDraw(false);
            rect = new RectF();
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // A radius of 8dp is converted to pixels with rounding. Example: at density 2.0, 8 *
            // 2.0 + 0.5 = 16.5, which truncates to 16.
            setRadius(dipToPx(context, 8));
        }

        public void setRadius(int radius) {
            // Padding of half the radius is applied only when children already exist. Here in the
            // constructor there are none, so the default radius adds no padding. Example: a radius
            // of 16 later gives 8 px on each side.
            if (getChildCount() != 0) {
                int p = (int) (0.5f * radius);
                setPadding(p, p, p, p);
            }
            this.radius = radius;
        }

        private int dipToPx(Context context, float dp) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }

        @Override
        public void setBackgroundColor(@ColorInt int color) {
            // The color goes to the paint instead of the view background, so no square background
            // is drawn behind the rounded shape.
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The rounded rectangle fills the view's current size and is painted in onDraw, so it
            // lies under the children, which are drawn afterwards.
            rect.set(0, 0, getWidth(), getHeight());
            canvas.drawRoundRect(rect, radius, radius, paint);
            super.onDraw(canvas);
        }
    }
}
