/*
 * Turns a numeric id into a string by delegating to ByteUtils.decodeString.
 */
package com.lordara.base.lookup;

import com.lordara.base.utils.ByteUtils;

/**
 * 按编号解码出对应的字符串
 */
public class StringLookup {
    public static String lookupName(int resId) {
        String result;
        result = ByteUtils.decodeString(resId);
        return result;
    }
}
