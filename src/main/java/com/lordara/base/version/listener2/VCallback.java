/*
 * Receives download events; installUpdate also calls onPrepare, then onFileReady, directly for a
 * cached APK.
 */
package com.lordara.base.version.listener2;

/**
 * apk文件下载结果回调
 *
 */

public interface VCallback {

    void onPrepare();

    void onProgress(int progress);

    void onFail();

    void onFileReady(String file);

    void onFailWithMessage(String msg);

}
