/*
 * Maps each distinct non-empty string to a small integer index and back; clear discards every
 * mapping.
 */
package com.zalnotix.vd.player;

import android.text.TextUtils;
import android.util.SparseArray;

public class StringPool {

    private SparseArray<String> strings = new SparseArray<>();

    /**
     * Uses a linear search. A null or empty string gets -1, a known string its old index, and a
     * new string the current size, so indexes run 0, 1, 2.
     */
    public synchronized int indexOfString(String str) {
        if (TextUtils.isEmpty(str)) {
            return -1;
        }
        for (int i = 0; i < strings.size(); i++) {
            String val = strings.valueAt(i);
            if (TextUtils.isEmpty(val)) {
                continue;
            }
            if (val.equals(str)) {
                return strings.keyAt(i);
            }
        }
        int index = strings.size();
        strings.put(index, str);
        return index;
    }

    public synchronized String getString(int index) {
        return strings.get(index);
    }

    public synchronized void clear() {
        strings.clear();
    }
}
