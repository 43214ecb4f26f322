/*
 * Gives an object a delayed message queue built on Handler. The constructor prepares a Looper for
 * the calling thread if it has none, then builds a handler that holds the owner only through a
 * WeakReference, so queued messages do not keep the owner alive. Messages reach the owner's
 * onMessage, which subclasses override; removeMessage and cancelMessage do the same thing.
 */
package com.gartera.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class LooperHandler {
    protected Context context;
    protected Handler handler = null;

    public LooperHandler(Context context) {
        this.context = context;
        // Handler's default constructor needs a Looper on the current thread; prepare creates one
        // but does not start it looping.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        handler = new WeakMessageHandler(this);
    }

    public void removeMessage(int what) {
        handler.removeMessages(what);
    }

    public void sendMessageDelayed(int what, long delay) {
        handler.sendEmptyMessageDelayed(what, delay);
    }

    public void cancelMessage(int what) {
        handler.removeMessages(what);
    }

    public boolean hasMessage(int what) {
        return handler.hasMessages(what);
    }

    protected void onMessage(Message msg) {
    }

    private static class WeakMessageHandler extends Handler {
        private final WeakReference<LooperHandler> ref;

        public WeakMessageHandler(LooperHandler looperHandler) {
            ref = new WeakReference<LooperHandler>(looperHandler);
        }

        public WeakReference<LooperHandler> getRef() {
            return ref;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getRef() != null && getRef().get() != null) {
                getRef().get().onMessage(msg);
            }
        }
    }
}
