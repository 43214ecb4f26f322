/*
 * Lazily created singleton that scales pixel values by a width factor and a height factor. The
 * constructor sets both factors to 1, so at normal sizes every method returns its input unchanged.
 */
package com.gartera.ui.util;

/**
 * 屏幕适配类
 */
public class ScreenAdapter {

    private static ScreenAdapter instance;

    private float widthScale;
    private float heightScale;

    private int designWidth;
    private int designHeight;

    private ScreenAdapter() {
        this.designWidth = 1920;
        this.designHeight = 1080;
        this.widthScale = 1;
        this.heightScale = 1;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ScreenAdapter getInstance() {
        if (instance == null) {
            instance = new ScreenAdapter();
        }
        return instance;
    }

    /**
     * Rounds up, so at a factor of 0.5 an input of 3 gives ceil(1.5)=2. A positive input that
     * would yield 0 is raised to 1, and zero or negative inputs pass through as computed.
     */
    public int scaleWidth(int value) {
        int scale = ceilScale(value, widthScale);
        if (value > 0 && scale >= 0 && scale < 1) {
            scale = 1;
        }
        return scale;
    }

    public int scaleHeight(int value) {
        int scale = ceilScale(value, heightScale);
        if (value > 0 && scale >= 0 && scale < 1) {
            scale = 1;
        }
        return scale;
    }

    public float scaleHeightFloat(float value) {
        return value * heightScale;
    }

    /**
     * Truncates instead of rounding up: at a factor of 1.5, an input of 5 gives 7 here but 8 from
     * scaleHeight.
     */
    public int scaleHeightExact(int value) {
        return (int)(value * heightScale);
    }

    private static int ceilScale(int value, float scaleRate) {
        return (int) Math.ceil(value * scaleRate);
    }

}
