/*
 * Callback that receives a progress value as a single int.
 */
package com.zalnotix.base.http.callback;

public interface HttpProgressListener {

    void onProgress(int progress);
}
