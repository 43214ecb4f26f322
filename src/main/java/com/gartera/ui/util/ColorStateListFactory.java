/*
 * Builds a ColorStateList in which both the selected state and the default state resolve to
 * global_c_05, so the color stays the same when a view is selected.
 */
package com.gartera.ui.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;

import com.gartera.sdk.R;

/**
 * 背景配置生成类
 */
public class ColorStateListFactory {

    public static ColorStateList createSelectorColors(Context context) {
        int colors[] = new int[] {
                ContextCompat.getColor(context, R.color.global_c_05),
                ContextCompat.getColor(context, R.color.global_c_05)
        };
        // ColorStateList uses the first spec that matches, so the empty catch-all spec must stay
        // last or it would shadow the selected entry.
        int states[][] = new int[][] {
                new int[] { android.R.attr.state_selected },
                new int[] {} // empty state means default color
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        return colorStateList;
    }

}
