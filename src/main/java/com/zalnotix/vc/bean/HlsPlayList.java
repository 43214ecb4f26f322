/*
 * Playlist header values plus the ordered list of segment entries.
 */
package com.zalnotix.vc.bean;

import java.util.List;

public class HlsPlayList {
    public int version = 1;
    public int targetDuration;
    public int mediaSequence;
    public boolean endList;
    public List<HlsPlayItem> itemList;
}
