/*
 * Creates filled, anti-aliased ShapeDrawables with rounded corners in a given color, using either
 * one radius for all corners or separate radii per corner.
 */
package com.gartera.ui.util;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * 背景配置生成类
 */
public class RoundRectDrawableFactory {

    public static ShapeDrawable createRoundRect(int radius, int color) {
        // The eight values are x and y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners. The null inset and inner radii give a solid shape with no hole.
        float[] outerR = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};

        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setAntiAlias(true);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

    /**
     * outerR must hold at least eight values, or RoundRectShape throws.
     */
    public static ShapeDrawable createRoundRect(float[] outerR, int color) {
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(color);
        drawable.getPaint().setAntiAlias(true);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        return drawable;
    }

}
