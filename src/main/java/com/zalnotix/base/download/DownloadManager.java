/*
 * A static front for downloads that passes every call to one DownloadManagerImpl shared by the
 * whole process. Each method is a plain forward to that delegate except the initialized flag,
 * which lives in this class. Because every caller shares the one delegate, init should run before
 * tasks are created.
 */
package com.zalnotix.base.download;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalnotix.base.download.task.DownloadManagerImpl;
import com.zalnotix.p2p.P2PParams;

import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadManager {

    private static com.zalnotix.base.download.core.DownloadManager listenerDelegate = new DownloadManagerImpl();
    /**
     * Changed only through setInitialized; neither init overload sets it, so callers must set it
     * themselves.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    public static void init(@NonNull Context context) {
        listenerDelegate.init(context);
    }

    public static void init(@NonNull Context context, @Nullable String userId) {
        listenerDelegate.init(context, userId);
    }

    public static DownloadTask createTask(@NonNull String url, String path) {
        return listenerDelegate.createTask(url, null, path);
    }

    public static DownloadTask createTask(@NonNull String url, P2PParams params, String path) {
        return listenerDelegate.createTask(url, params, path);
    }

    public static String getDownloadDir() {
        return listenerDelegate.getSourceTag();
    }

    public static Context getContext() {
        return listenerDelegate.getContext();
    }

    public static boolean isReady() {
        return listenerDelegate.isP2pEnabled();
    }

    /**
     * setListener and release are synchronized on the class, so calls to them are serialized
     * against each other, but the other forwards are not locked.
     */
    public synchronized static void setListener(com.zalnotix.base.download.core.DownloadTask callback) {
        listenerDelegate.addTask(callback);
    }

    public synchronized static void release() {
        listenerDelegate.scheduleTasks();
    }

    public static void setInitialized(boolean value) {
        initialized.set(value);
    }

    public static boolean isInitialized() {
        return initialized.get();
    }

}
