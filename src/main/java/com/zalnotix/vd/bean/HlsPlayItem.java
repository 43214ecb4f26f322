/*
 * Holds one playlist entry: the segment duration as a float and its URL.
 */
package com.zalnotix.vd.bean;

public class HlsPlayItem {
    public float segmentDuration;
    public String url;

    public HlsPlayItem(float segmentDuration, String url) {
        this.segmentDuration = segmentDuration;
        this.url = url;
    }
}
