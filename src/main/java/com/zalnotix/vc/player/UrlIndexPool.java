/*
 * Gives each distinct non-empty URL a small integer id, counting from 0 in the order first seen,
 * so a URL can be passed as an int and read back with getUrl.
 */
package com.zalnotix.vc.player;

import android.text.TextUtils;
import android.util.SparseArray;

public class UrlIndexPool {

    private SparseArray<String> urlsByIndex;

    public UrlIndexPool() {
        urlsByIndex = new SparseArray<>();
    }

    public synchronized int addUrl(String url) {
        // Null or empty URLs get -1 and are not stored.
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        String u;
        for (int i = 0; i < urlsByIndex.size(); i++) {
            u = urlsByIndex.valueAt(i);
            if (!TextUtils.isEmpty(u) && u.equals(url)) {
                return urlsByIndex.keyAt(i);
            }
        }
        // Keys stay contiguous because entries are added only at the current size and clear()
        // removes all of them.
        int index = urlsByIndex.size();
        urlsByIndex.put(index, url);
        return index;
    }

    public synchronized String getUrl(int index) {
        return urlsByIndex.get(index);
    }

    public synchronized void clear() {
        urlsByIndex.clear();
    }
}
