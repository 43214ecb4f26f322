/*
 * Holds a fixed table of sixteen ints; getTable returns the shared array, not a copy.
 */
package com.lordara.base.utils;

public class SeedTableHolder {
    private static final int[] table = new int[]{17920, 57000, 19500, 21762, 14070, 42225, 23616, 2444, 43808, 48820, 9501, 81429, 85803, 51896, 42867, 37725};

    public static int[] getTable() {
        return table;
    }
}
