/*
 * Returns whatever StringLookup.lookupName yields for 8192 (8 * 1024).
 */
package com.lordara.base.utils;

import com.lordara.base.lookup.StringLookup;

public class RandomText8K {

    public static String generate() {
        return StringLookup.lookupName(8 * 1024);
    }
}
