/*
 * Rescales a view's layout params, padding, compound drawable padding and text size in place, by
 * default with the DisplayScaler ratios. Horizontal values use the width ratio and vertical values
 * the height ratio. Both the params object and the view are changed in place, so running it twice
 * on the same view scales it twice.
 */
package com.zalnotix.player.ui;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

/**
 * 视图缩放工具，缩放布局参数、内边距与字体大小
 */
public class LayoutScaler {

    public static void adjustLayout(View v, ViewGroup.LayoutParams params) {
        adjustLayoutScaled(v, params, DisplayScaler.getWidthRatio(), DisplayScaler.getHeightRatio());
    }

    public static void adjustLayoutScaled(View v, ViewGroup.LayoutParams params, float widthRatio, float heightRatio) {
        applyScale(v, params, widthRatio, heightRatio);
    }

    private static void applyScale(View child, ViewGroup.LayoutParams params, float widthRatio, float heightRatio) {
        // A null view or null params leaves everything as it was.
        if (child == null || params == null) {
            return;
        }

        // MATCH_PARENT and WRAP_CONTENT are kept as they are; a positive size is scaled, e.g. 300
        // at 0.667 gives 200; any other value becomes 0.
        if (params.width != ViewGroup.LayoutParams.MATCH_PARENT && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.width = params.width > 0 ? scaleValue(params.width, widthRatio) : 0;
        }
        if (params.height != ViewGroup.LayoutParams.MATCH_PARENT && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.height = params.height > 0 ? scaleValue(params.height, heightRatio) : 0;
        }

        // Absolute positions are scaled too: x by width and y by height.
        if (params instanceof AbsoluteLayout.LayoutParams) {
            final AbsoluteLayout.LayoutParams lp =
                    (AbsoluteLayout.LayoutParams) params;

            lp.x = scaleValue(lp.x, widthRatio);
            lp.y = scaleValue(lp.y, heightRatio);
        }

        if (params instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginParams =
                    (ViewGroup.MarginLayoutParams) params;

            int leftMargin = marginParams.leftMargin;
            int topMargin = marginParams.topMargin;
            int rightMargin = marginParams.rightMargin;
            int bottomMargin = marginParams.bottomMargin;

            marginParams.leftMargin = scaleValue(leftMargin, widthRatio);
            marginParams.topMargin = scaleValue(topMargin, heightRatio);

            marginParams.rightMargin = scaleValue(rightMargin, widthRatio);
            marginParams.bottomMargin = scaleValue(bottomMargin, heightRatio);

            // Start and end margins only exist from API 17, so older versions scale only left and
            // right.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                int layoutDirection = child.getLayoutDirection();

                switch (layoutDirection) {

                    // In left-to-right layout, start is left: a left margin still 0 after scaling
                    // takes the scaled start margin, e.g. start 30 at 0.5 gives 15.
                    case View.LAYOUT_DIRECTION_LTR:
                        if (marginParams.leftMargin == 0) {
                            marginParams.leftMargin = scaleValue(marginParams.getMarginStart(), widthRatio);
                        }

                        if (marginParams.rightMargin == 0) {
                            marginParams.rightMargin = scaleValue(marginParams.getMarginEnd(), widthRatio);
                        }

                        break;

                    // In right-to-left layout the sides swap: end fills the left margin and start
                    // fills the right.
                    case View.LAYOUT_DIRECTION_RTL:
                        if (marginParams.leftMargin == 0) {
                            marginParams.leftMargin = scaleValue(marginParams.getMarginEnd(), widthRatio);
                        }

                        if (marginParams.rightMargin == 0) {
                            marginParams.rightMargin = scaleValue(marginParams.getMarginStart(), widthRatio);
                        }

                        break;
                }
            }
        }

        // Padding is read from the view in pixels and written back scaled, each side by its own
        // axis.
        child.setPadding(scaleValue(child.getPaddingLeft(), widthRatio), scaleValue(child.getPaddingTop(), heightRatio), scaleValue(child.getPaddingRight(), widthRatio), scaleValue(child.getPaddingBottom(), heightRatio));

        if (child instanceof TextView) {
            final TextView tv = (TextView) child;

            if (tv.getCompoundDrawablePadding() != 0) {
                final Drawable[] drawables = tv.getCompoundDrawables();
                // Index 0 is the left drawable and 2 the right; with neither, any gap is vertical
                // and uses the height ratio, otherwise the width ratio.
                if (drawables[0] == null && drawables[2] == null) {
                    tv.setCompoundDrawablePadding(scaleValue(tv.getCompoundDrawablePadding(), heightRatio));
                } else {
                    tv.setCompoundDrawablePadding(scaleValue(tv.getCompoundDrawablePadding(), widthRatio));
                }
            }

            // The pixel size is truncated to int before scaling and set back as pixels, so no
            // density conversion is added.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleValue((int) tv.getTextSize(), heightRatio));
        }
    }

    /**
     * Any positive result below 1 becomes 1; other results are truncated toward zero, and the
     * ratio parameter serves for both axes.
     */
    private static int scaleValue(int value, float widthRatio) {
        float v = value * widthRatio;
        if (v > 0 && v < 1) {
            v = 1;
        }
        return (int) v;
    }
}
