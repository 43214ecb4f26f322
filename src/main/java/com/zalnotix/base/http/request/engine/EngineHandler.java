/*
 * Main-looper Handler that feeds delayed work back into a DataEngine: RESPONSE messages pass their
 * HttpResponse to deliverResult, and RETRY messages restart the engine with executeAsync. The
 * engine is held weakly, so messages that arrive after it is collected are dropped.
 */
package com.zalnotix.base.http.request.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalnotix.base.http.request.result.HttpResponse;

import java.lang.ref.WeakReference;

public class EngineHandler extends Handler {
    public static final int RESPONSE = 0x200;
    public static final int RETRY = 0x300;
    private WeakReference<DataEngine> engineRef;

    public EngineHandler(DataEngine request, Looper looper) {
        super(looper);
        engineRef = new WeakReference<>(request);
    }

    @Override
    public void handleMessage(Message msg) {
        DataEngine listener = engineRef.get();
        if (listener == null) {
            return;
        }
        // RETRY is sent as an empty message, so obj is null for it; only RESPONSE uses this value.
        HttpResponse result = (HttpResponse) msg.obj;
        switch (msg.what) {
            case RESPONSE:
                listener.deliverResult(result);
                break;
            case RETRY:
                listener.executeAsync();
                break;
        }
    }
}
