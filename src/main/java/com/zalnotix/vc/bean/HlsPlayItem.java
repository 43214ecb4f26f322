/*
 * One HLS playlist entry, pairing a segment duration with its URL.
 */
package com.zalnotix.vc.bean;

public class HlsPlayItem {

    public float segmentDuration;
    public String url;

    public HlsPlayItem(float segmentDuration, String url) {
        this.segmentDuration = segmentDuration;
        this.url = url;
    }
}
