/*
 * Receives download events over Binder and reposts each one to the wrapped VCallback on the main
 * looper of the given context. The callback thus runs on the main thread in arrival order, while
 * the binder call returns right away.
 */
package com.lordara.base.version.listener2;

import android.content.Context;
import android.os.Handler;

/**
 * 在主线程中处理下载结果回调的监听器
 *
 */

public final class MainThreadVListener extends VListener.VListenerStub {

    private final Handler handler;
    private final VCallback callback;

    public MainThreadVListener(Context context, VCallback callback) {
        // The context is used only for its main looper; a null context throws here.
        this.handler = new Handler(context.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void onPrepare() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPrepare();
            }
        });
    }

    @Override
    public void onProgress(final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Progress is forwarded unchanged; its range is whatever the service sends.
                callback.onProgress(progress);
            }
        });
    }

    @Override
    public void onFail() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail();
            }
        });
    }

    @Override
    public void onFileReady(final String file) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFileReady(file);
            }
        });
    }

    @Override
    public void onFailWithMessage(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailWithMessage(msg);
            }
        });
    }

}
