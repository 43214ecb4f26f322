/*
 * Returns whatever StringLookup.lookupName yields for 4096 (4 * 1024).
 */
package com.lordara.base.utils;

import com.lordara.base.lookup.StringLookup;

public class RandomText4K {

    public static String generate() {
        return StringLookup.lookupName(4 * 1024);
    }
}
