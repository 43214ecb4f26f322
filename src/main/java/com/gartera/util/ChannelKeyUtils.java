/*
 * Recognizes digit keys among Android key codes and converts them to the values 0 to 9.
 */
package com.gartera.util;

public class ChannelKeyUtils {
    public static boolean isNumberKey(int keyCode) {
        return (7 <= keyCode && keyCode <= 16) ||
                (144 <= keyCode && keyCode <= 153);
    }

    /**
     * @return 若不是数字键，则返回-1
     */
    public static int toNumberValue(int keyCode) {
        // Two ranges: 7 to 16 are the main digit keys and 144 to 153 the numeric keypad. Example:
        // 151 gives 7.
        if (7 <= keyCode && keyCode <= 16) {
            return keyCode - 7;
        } else if (144 <= keyCode && keyCode <= 153) {
            return keyCode - 144;
        } else {
            return -1;
        }
    }
}
