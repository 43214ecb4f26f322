/*
 * Holds a fixed table of sixteen ints and returns the array field itself, so every caller shares
 * one instance.
 */
package com.lordara.base.utils;

public class KeyTable {
    private static final int[] keyTable = new int[]{61165, 37296, 2145, 30186, 24924, 3375, 39600, 42432, 66210, 88599,
            36369, 61383, 68417, 80004, 65127, 19519};

    public static int[] getKeyTable() {
        return keyTable;
    }

}
