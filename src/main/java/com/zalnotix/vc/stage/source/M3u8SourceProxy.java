/*
 * Contract for queueing source URLs, getting playlist strings by segment position or range, and
 * stopping.
 */
package com.zalnotix.vc.stage.source;

import android.support.annotation.NonNull;

public interface M3u8SourceProxy {
    void enqueue(@NonNull String sourceUrl);
    String stageUrl(int start, int end);
    String nextSegmentUrl(int sequence);
    void stop();
}
