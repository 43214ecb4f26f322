/*
 * Indexed segment built from a Ts, adding client and server indexes, resource and host keys, and
 * an end flag.
 */
package com.zalnotix.vc.bean;

import android.text.TextUtils;

public class TsItem {

    public String fileId;
    public int fileSize;
    public int duration;
    public int route;
    public String url;
    public int index;
    public int serverIndex;
    public int resourceKey;
    public int hostKey;
    public boolean isEnd;
    private boolean directUrl;

    public TsItem(Ts ts, int cIndex, int sIndex, int resKey, int hostKey, boolean isEnd, String noRedUrl) {
        this.fileId = ts.fileId;
        this.fileSize = ts.fileSize;
        // Scaled by 1000 and truncated toward zero, so a duration of 2.5 becomes 2500.
        this.duration = (int) (ts.duration * 1000);
        this.route = ts.route;

        // Without its own url, the URL is noRedUrl plus a fid query carrying the file id, or empty
        // if noRedUrl is also empty. Only a non-empty ts.url sets directUrl, which vd() returns.
        if (TextUtils.isEmpty(ts.url)) {
            this.url = TextUtils.isEmpty(noRedUrl) ? "" : noRedUrl + "?fid=" + ts.fileId;
        } else {
            directUrl = true;
            this.url = ts.url;
        }

        this.index = cIndex;
        this.serverIndex = sIndex;
        this.resourceKey = resKey;
        this.hostKey = hostKey;
        this.isEnd = isEnd;
    }

    public boolean vd() {
        return directUrl;
    }
}
