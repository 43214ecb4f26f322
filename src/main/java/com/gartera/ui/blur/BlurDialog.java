/*
 * Dialog that shows a blurred copy of its host Activity behind its content. Each show first makes
 * the dialog window full screen with a transparent background. It then snapshots the host's decor
 * view through its drawing cache and sets the blurred result as this dialog's decor background.
 * Blurring goes through BlurHelper, which tints with downScale, blurs natively with blurRadius,
 * then tints with overlayColor. If the cache is not ready, a DecorViewBlurTask tries once more
 * after 200 ms. A host context that is not an Activity gets no blur.
 */
package com.gartera.ui.blur;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import me.kaede.androidjnisample.NativeBlurProcess;

/**
 * Blur Dialog
 */
public class BlurDialog extends Dialog {
    private Bitmap snapshot;                // Snapshot of the host window
    private Context hostContext;
    /**
     * Only the radius has a setter. blurPadding, overlayColor and downScale keep Java's default of
     * 0 here.
     */
    private int blurRadius = 5;             // Radius Value
    private int blurPadding;
    private int overlayColor;               // Color drawn after blurring
    private int downScale;                  // Color drawn before blurring
    private int blurExtra = 6;

    public BlurDialog(Context context, int themeResId) {
        super(context, themeResId);
        hostContext = context;
        NativeBlurProcess.init();
    }

    public void setBlurRadius(int radius) {
        blurRadius = radius;
    }

    @Override
    public void show() {
        // The blur is applied before super.show, so the background is in place when the window
        // appears.
        applyBlur();
        super.show();
    }

    /**
     * Apply Blur
     */
    private void applyBlur() {
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.TOP | Gravity.LEFT | Gravity.RIGHT | Gravity.BOTTOM);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        // Without an Activity there is no decor view to capture, so the dialog shows without a
        // blurred background.
        if (hostContext instanceof Activity) {
            Activity activity = (Activity) hostContext;
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                // The old cache is destroyed first so buildDrawingCache captures the current
                // screen, not a stale frame.
                decorView.destroyDrawingCache();
                decorView.setDrawingCacheEnabled(true);
                decorView.buildDrawingCache();
                snapshot = decorView.getDrawingCache();

                // A null cache leads to exactly one delayed retry. If it is still null after 200
                // ms, nothing is drawn.
                if (snapshot == null) {
                    //可能还不没初始化
                    decorView.postDelayed(new DecorViewBlurTask(decorView), 200);
                } else {
                    Bitmap blurBitmap = BlurHelper.blurBitmap(hostContext, snapshot, blurRadius, blurPadding, overlayColor, downScale, blurExtra);
                    View v = getWindow().getDecorView();
                    if (blurBitmap != null && v != null) {
                        v.setBackgroundDrawable(new BitmapDrawable(hostContext.getResources(), blurBitmap));
                    }
                }
            }
        }
    }

    private class DecorViewBlurTask implements Runnable {
        View decorView;

        private DecorViewBlurTask(View decorView) {
            this.decorView = decorView;
        }

        @Override
        public void run() {
            try {
                if (decorView == null) {
                    return;
                }
                // The retry only reads the cache that was enabled and built earlier. It does not
                // rebuild it.
                snapshot = decorView.getDrawingCache();
                if (snapshot != null) {
                    Bitmap blurBitmap = BlurHelper.blurBitmap(hostContext, snapshot, blurRadius, blurPadding, overlayColor, downScale, blurExtra);
                    View v = getWindow().getDecorView();
                    if (blurBitmap != null && v != null) {
                        v.setBackgroundDrawable(new BitmapDrawable(hostContext.getResources(), blurBitmap));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
