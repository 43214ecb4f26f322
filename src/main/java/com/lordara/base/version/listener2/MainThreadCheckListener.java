/*
 * Receives check results over Binder and hands each one to the wrapped CheckCallback by posting it
 * to the application's shared handler. The callback therefore runs on that handler's thread, in
 * the order the results arrive. The incoming call returns at once, without waiting for the
 * callback to finish.
 */
package com.lordara.base.version.listener2;

import android.content.Context;
import android.os.Handler;

import com.lordara.base.app.BaseApplicationLike;
import com.lordara.base.version.bean.AppVInfo;

/**
 * 将检测更新结果在主线程中回调
 *
 */

public final class MainThreadCheckListener extends CheckResultListener.CheckResultListenerStub {

    /**
     * Taken from BaseApplicationLike at construction; each result method posts its callback here.
     */
    private final Handler handler = BaseApplicationLike.getHandler();
    private final CheckCallback callback;

    public MainThreadCheckListener(Context context, CheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(final int errCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(errCode);
            }
        });
    }

    @Override
    public void onNoUpdate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onNoUpdate();
            }
        });
    }

    @Override
    public void onUpdateFound(final AppVInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUpdateFound(info);
            }
        });
    }

    @Override
    public void onUpdateFinished(final AppVInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUpdateFinished(info);
            }
        });
    }

}
