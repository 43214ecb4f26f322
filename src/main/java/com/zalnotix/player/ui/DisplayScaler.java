/*
 * Holds process-wide ratios that map a design canvas, 1920x1080 by default, to the real screen
 * size in pixels, computed once by the first init call. scaleWidth, scaleHeight and LayoutScaler
 * read these ratios; later init calls with any size are ignored.
 */
package com.zalnotix.player.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

/**
 * 视图缩放适配
 */
public class DisplayScaler {

    /**
     * Once set, every later call returns at once, so the first caller's design size decides the
     * ratios.
     */
    private static boolean initialized;
    private static int standardWidth = 1920;
    private static int standardHeight = 1080;
    private static int deviceWidth;
    private static int deviceHeight;
    /**
     * Ratios start at 1.0, so scaling changes nothing if init never ran or no WindowManager was
     * found.
     */
    private static float widthRatio = 1.0F;
    private static float heightRatio = 1.0F;

    /**
     * 初始化屏幕适配
     *
     * @param context 请使用应用级上下文
     */
    public static void init(Context context) {
        initWithSize(context, standardWidth, standardHeight);
    }

    public static void initWithSize(Context context, int widthPx, int heightPx) {
        if (initialized) {
            return;
        }
        if (widthPx <= 0 || heightPx <= 0) {
            throw new IllegalArgumentException("Illegal width=" + widthPx + ",height=" + heightPx);
        }
        // Set before the metrics are read, so a missing WindowManager leaves the ratios at 1.0
        // with no retry.
        initialized = true;
        WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (systemService != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            systemService.getDefaultDisplay().getMetrics(metrics);

            deviceWidth = metrics.widthPixels;
            deviceHeight = metrics.heightPixels;

            // Example: a 1280x720 screen against 1920x1080 gives widthRatio and heightRatio of
            // about 0.667.
            widthRatio = (float) metrics.widthPixels / widthPx;
            heightRatio = (float) metrics.heightPixels / heightPx;
        }
        Log.d("LayoutRadio", "DEVICE_WIDTH = " + deviceWidth + ", DEVICE_HEIGHT = "
                + deviceHeight
                + ", STANDARD_WIDTH = " + standardWidth + ", STANDARD_HEIGHT = "
                + standardHeight
                + ", RADIO_WIDTH = " + widthRatio + ", RADIO_HEIGHT = " + heightRatio);
    }

    /**
     * The product is truncated; a positive size that would drop below 1 becomes 1, e.g. 1 at 0.667
     * gives 1, not 0.
     */
    public static int scaleWidth(int width) {
        int result = (int) (width * widthRatio);
        if (width > 0 && result >= 0 && result < 1) {
            result = 1;
        }
        return result;
    }

    /**
     * Same rule as scaleWidth, using the height ratio.
     */
    public static int scaleHeight(int height) {
        int result = (int) (height * heightRatio);
        if (height > 0 && result >= 0 && result < 1) {
            result = 1;
        }
        return result;
    }

    public static float getWidthRatio() {
        return widthRatio;
    }

    public static float getHeightRatio() {
        return heightRatio;
    }
}
