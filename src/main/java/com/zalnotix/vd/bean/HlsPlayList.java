/*
 * Holds playlist header values and its item list; only version is preset (to 1), and the other
 * fields keep Java defaults.
 */
package com.zalnotix.vd.bean;

import java.util.List;

public class HlsPlayList {
    //default is 1
    public int version;
    public int mediaSequence;
    public int targetDuration;
    public boolean endList;
    public List<HlsPlayItem> itemList;

    public HlsPlayList() {
        version = 1;
    }
}
