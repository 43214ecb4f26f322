package com.gartera.ui.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import me.kaede.androidjnisample.NativeBlurProcess;

/**
 * Tints, blurs natively, then tints again. The static block loads the native blur before first
 * use.
 */
public class BlurHelper {

    static {
        NativeBlurProcess.init();
    }

    /**
     * Apply Bitmap Tint Color
     *
     * @param bitmap Bitmap
     * @param color  Hex Color
     * @return A Tint Bitmap
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        // A null or immutable bitmap is returned untouched. A mutable one is drawn on in place,
        // not copied.
        if (bitmap == null || !bitmap.isMutable()) {
            return bitmap;
        }
        new Canvas(bitmap).drawColor(color);
        return bitmap;
    }

    /**
     * Blur Bitmap
     *
     * @param context      unused
     * @param bitmap       bitmap be processed
     * @param blurRadius   Blur radius value
     * @param blurPadding  unused
     * @param overlayColor color drawn after blurring
     * @param downScale    color drawn before blurring
     * @param blurExtra    unused
     * @return A blur result bitmap
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int blurRadius, int blurPadding, int overlayColor, int downScale, int blurExtra) {
        if (bitmap == null) {
            return null;
        }
        // Filters the mask
        bitmap = tintBitmap(bitmap, downScale);
        // Native blur
        bitmap = NativeBlurProcess.blur(bitmap, blurRadius);
        // Overlay color
        bitmap = tintBitmap(bitmap, overlayColor);
        return bitmap;
    }
}
