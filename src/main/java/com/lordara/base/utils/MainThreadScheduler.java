/*
 * Posts and cancels delayed tasks on the main looper through one lazily created Handler. Tasks are
 * ActiveRunnable objects whose run only calls onActive.
 */
package com.lordara.base.utils;

import android.os.Handler;
import android.os.Looper;

public class MainThreadScheduler {
    private Handler mainHandler;
    private static MainThreadScheduler instance;

    /**
     * 注意，这个类必须通过此方法获取其实例
     */
    public static MainThreadScheduler getInstance() {
        // Built on the first call; the constructor is private, so this is the only way to get an
        // instance.
        if (instance == null) {
            instance = new MainThreadScheduler();
        }
        return instance;
    }

    private MainThreadScheduler() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public synchronized void postTask(ActiveRunnable runnable, int delayMs) {
        mainHandler.postDelayed(runnable, delayMs);
    }

    public synchronized void removeTask(ActiveRunnable runnable) {
        // Cancels only pending posts of this exact instance; a task that has already run is
        // unaffected.
        mainHandler.removeCallbacks(runnable);
    }

    /**
     * 执行时回调onActive方法
     */
    public static abstract class ActiveRunnable implements Runnable {

        @Override
        public void run() {
            onActive();
        }

        protected abstract void onActive();
    }
}
