/*
 * Holds a fixed int table; getTable returns the same array each time, so a caller's writes
 * persist.
 */
package com.lordara.base.utils;

public class IntTableHolder {
    private static final int[] table = new int[]{35910, 38300, 23112, 45315, 20706, 13038, 21392, 52839};

    public static int[] getTable() {
        return table;
    }
}
