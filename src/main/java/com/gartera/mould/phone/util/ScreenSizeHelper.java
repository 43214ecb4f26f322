/*
 * Works out the design resolution for ScreenAdapter from the physical screen size, and scales
 * values by ScreenAdapter.scaleX. In portrait, the width is pinned to 1080 and the height grows
 * when the screen is proportionally taller than 1080x1920. In landscape, a fixed 1920x1920 is
 * used. initTvLayout passes the result to ScreenAdapter.init together with the application
 * context.
 */
package com.gartera.mould.phone.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zalnotix.tvlayout.ScreenAdapter;

public class ScreenSizeHelper {


    public static ScreenSize getScreenSize(Context context) {
        int width, height;
        // Before API 17, getRealSize is unavailable, so the system display metrics are used. From
        // 17 on, getRealSize gives the full display including the system bars.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            Resources.getSystem().getConfiguration();
            width = dm.widthPixels;
            height = dm.heightPixels;
        } else{
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            width = point.x;
            height = point.y;
        }

        int baseWidth, baseHeight;
        baseWidth = 1080;
        baseHeight = 1920;
        if (height < width) {
            // 横屏时宽高都取1920
            return new ScreenSize(1920, baseHeight);
        }
        float ratioWidth = width / (float) baseWidth;
        float ratioHeight = height / (float) baseHeight;

        // This is an exact float comparison: a 720x1280 screen gives 2/3 for both ratios and
        // returns 1080x1920.
        if (ratioWidth != ratioHeight) {
            float ratio = Math.min(ratioWidth, ratioHeight);
            // Only the height is rescaled. For 1440x2960, min(1.333, 1.542) = 1.333 and 2960 /
            // 1.333 = 2220, giving 1080x2220. For 1080x1800, the ratio is 0.9375 and 1800 / 0.9375
            // = 1920, giving 1080x1920.
            int resolutionHeight = (int) (height / ratio);
            return new ScreenSize(baseWidth, resolutionHeight);
        } else {
            return new ScreenSize(baseWidth, baseHeight);
        }
    }

    // 设置分辨率和缩放大小
    public static void initTvLayout(Context c) {
        ScreenSizeHelper.ScreenSize screenSize = ScreenSizeHelper.getScreenSize(c);
        ScreenAdapter.init(c.getApplicationContext(), screenSize.getWidth(), screenSize.getHeight());
    }

    public static final int scale(int originDp) {
        // Rounds up, so with scaleX 1.5 an input of 7 becomes 11.
        return (int) Math.ceil(originDp * ScreenAdapter.scaleX);
    }

    private static final class ScreenSize {
        private int width;
        private int height;

        public ScreenSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
