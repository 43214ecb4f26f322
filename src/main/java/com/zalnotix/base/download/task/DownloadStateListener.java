/*
 * No-op defaults, so each download way overrides only the callbacks it needs.
 */
package com.zalnotix.base.download.task;

public abstract class DownloadStateListener {

    public void onStart() {

    }

    public void onProgress(int progress) {

    }

    public void onSuccess(String path) {

    }

    public void onFail(String msg) {

    }
}
