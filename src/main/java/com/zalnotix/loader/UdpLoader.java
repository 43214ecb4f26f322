/*
 * Each loader runs one worker thread that downloads one file at a time, reusing a single UDP
 * channel across tasks. Other threads call offerTask, which cancels the current task and puts a
 * new LoadBean into a one-slot queue. The worker blocks in waitTask until a task arrives, then
 * keeps calling processTask until runningBean is cleared. processTask gets the DownloadItem from
 * the DownloadPool and runs a DownloadTask with a chooser; the chooser asks the HostListener for a
 * replacement host and swaps authorities in the AuthorityPool. stop ends the current task and
 * closes the channel while the thread waits on, and release stops the thread.
 */
package com.zalnotix.loader;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zalnotix.loader.api.ConfigListener;
import com.zalnotix.loader.api.EventListener;
import com.zalnotix.loader.api.HostListener;
import com.zalnotix.loader.bean.Authority;
import com.zalnotix.loader.bean.DownloadItem;
import com.zalnotix.loader.bean.Host;
import com.zalnotix.loader.bean.LoadBean;
import com.zalnotix.loader.udp.Logger;
import com.zalnotix.loader.udp.UdpChannel;

import java.net.SocketException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 每个 Loader 对应一个线程，在运行时负责一个下载任务，
 * Loader 与 socket 对象一一绑定
 *
 * UDP下载类
 */

public class UdpLoader {

    private static final String TAG = "UdpLoader";

    private Thread workerThread;
    private TaskCallback callback;
    private int loaderId;
    private AuthorityPool authorityPool;
    private DownloadPool itemStore;
    /**
     * offerTask clears the queue before offering, under the lock, so the single slot is always
     * free for the new task.
     */
    private BlockingQueue<LoadBean> taskQueue = new ArrayBlockingQueue<>(1);
    /**
     * currentBean is the latest offered task and runningBean the one the worker took; they differ
     * after a new offer and before the worker picks it up.
     */
    private LoadBean currentBean;
    private LoadBean runningBean;
    /**
     * Kept across repeated processTask calls for the same task, and cancelled and dropped by
     * resetState.
     */
    private DownloadTask downloadTask;
    private String sessionKey, clientId;
    private volatile boolean released = false;
    private UdpChannel socket;

    public UdpLoader(int id,
                     String sKey,
                     String cId,
                     AuthorityPool authorityPool,
                     DownloadPool itemStore,
                     TaskCallback callback) {
        this.loaderId = id;
        this.sessionKey = sKey;
        this.clientId = cId;
        this.authorityPool = authorityPool;
        this.itemStore = itemStore;
        this.callback = callback;

        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // processTask returns without clearing runningBean on a cancel or early exit, so
                // the same bean is processed again until resetState or finishTask clears it.
                while (!released) {
                    LoadBean bean = runningBean;
                    if (bean == null) {
                        waitTask();
                    } else {
                        processTask(bean);
                    }
                }
            }
        });
        workerThread.start();
    }

    /**
     * Clearing both beans sends the worker back to waitTask, and cancelling the task makes
     * runDownload return 1.
     */
    private void resetState() {
        currentBean = null;
        runningBean = null;
        DownloadTask task = downloadTask;
        downloadTask = null;
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Even invalid input, such as an empty id or a length of 0 or less, cancels the previous task
     * and leaves the loader idle.
     */
    public synchronized void offerTask(String fileId, int fileLength, Authority authority, int subscribeWay, HostListener hostListener, EventListener eventListener) {
        resetState();
        taskQueue.clear();
        if (TextUtils.isEmpty(fileId) || fileLength <= 0) {
            Logger.debug(TAG, "Loader_" + loaderId + " new task is invalid");
            return;
        }
        LoadBean bean = new LoadBean(fileId, fileLength, authority, subscribeWay, hostListener, eventListener);
        Logger.debug(TAG, "Loader_" + loaderId + " offer new task " + bean.toString());
        currentBean = bean;
        taskQueue.offer(bean);
    }

    /**
     * Returns the task's authority to the pool and drops its item before reset, then reports the
     * finish; closing the channel makes the next task create a new one.
     */
    public void stop() {
        Logger.debug(TAG, "Loader_" + loaderId + " stop");
        LoadBean bean = currentBean;
        if (bean != null) {
            AuthorityPool final_authorityPool = authorityPool;
            if (final_authorityPool != null) {
                final_authorityPool.release(bean.mAuthority);
            }
            DownloadPool final_itemStore = itemStore;
            if (final_itemStore != null) {
                final_itemStore.removeByFileId(bean.mFileId);
            }
        }
        resetState();
        TaskCallback final_callback = callback;
        if (final_callback != null) {
            final_callback.taskFinish(loaderId);
        }
        UdpChannel final_socket = socket;
        socket = null;
        if (final_socket != null) {
            final_socket.close();
        }
    }

    public void release() {
        Logger.debug(TAG, "Loader_" + loaderId + " release");
        released = true;
        final Thread final_workerThread = workerThread;
        workerThread = null;
        if (final_workerThread != null) {
            // The interrupt breaks the worker out of take(); waitTask swallows the exception and
            // the loop then sees released.
            final_workerThread.interrupt();
        }
        resetState();
        // With these references null, processTask returns at once.
        authorityPool = null;
        itemStore = null;
        callback = null;
        taskQueue.clear();
        downloadTask = null;
        UdpChannel final_socket = socket;
        socket = null;
        if (final_socket != null) {
            final_socket.close();
        }
    }

    private void waitTask() {
        try {
            Logger.debug(TAG, "Loader_" + loaderId + " waitTask");
            LoadBean bean = taskQueue.take();
            runningBean = bean;
            EventListener eventListener = bean.mEventListener;
            if (eventListener != null) {
                eventListener.loadStart(loaderId, bean.mAuthority, bean.mFileId);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void processTask(final LoadBean bean) {
        Logger.debug(TAG, "request request request");
        TaskCallback final_callback = callback;
        final AuthorityPool final_authorityPool = authorityPool;
        DownloadPool final_itemStore = itemStore;
        if (final_callback == null || final_authorityPool == null || final_itemStore == null) {
            return;
        }
        ConfigListener config = final_callback.getConfig();
        // The loader's packet and page lengths decide how the item is split into pages.
        DownloadItem item = final_itemStore.obtain(bean.mFileId, bean.mFileLength, bean.mLoadFrom, config.getPacketLength(), config.getPageLength());
        if (item == null) {
            Logger.error(TAG, "Loader_" + loaderId + " downloadItem is null");
            return;
        }
        // An item that is already complete finishes without any network traffic.
        if (item.isComplete()) {
            Logger.debug(TAG, "downloadItem.isComplete(): " + item.getFileId());
            finishTask(final_authorityPool, final_itemStore, bean, item);
            return;
        }

        UdpChannel isocket = getSocket(config);
        // Keeps trying to create the channel, but gives up once a newer task has replaced this
        // bean.
        while (isocket == null) {
            isocket = getSocket(config);
            // 该线程对应的任务已经更新了则跳出循环
            if (!bean.equals(currentBean)) {
                return;
            }
        }

        SystemClock.elapsedRealtime();
        DownloadTask task = downloadTask;
        if (task == null) {
            task = new DownloadTask(loaderId, sessionKey, clientId, bean.mEventListener);
            downloadTask = task;
        }

        int result = task.runDownload(isocket, config, item, bean.mAuthority, new AuthorityChooser() {
            @Override
            public Authority choose(String fileId, Authority currentAuthority, String reason) {
                Logger.error(TAG, "Loader_" + loaderId + " 使用节点超时，更换节点");
                Host host = bean.mHostListener.replaceHost(loaderId,
                        fileId, currentAuthority.mIp, currentAuthority.mPort, reason);

                // A replacement is used only if it is valid and differs in IP or port; otherwise
                // null keeps the current authority.
                if (host != null && !host.invalid() &&
                        (!host.ip.equals(currentAuthority.mIp) || host.port != currentAuthority.mPort)) {
                    Authority authority = final_authorityPool.acquire(host.ip, host.port);
                    if (authority != null) {
                        // Carries the subscribe way over so that page subscriptions keep the same
                        // mode.
                        authority.mSubscribeWay = currentAuthority.mSubscribeWay;
                        currentAuthority = switchAuthority(final_authorityPool, currentAuthority, authority);
                    } else {
                        currentAuthority = null;
                    }
                } else {
                    currentAuthority = null;
                }
                return currentAuthority;
            }
        });

        if (result == 2) {
            Logger.error(TAG, "Loader_" + loaderId + " 任务完成, downloadItem: " + item.getFileId());
            finishTask(final_authorityPool, final_itemStore, bean, item);
        } else if (result == 1) {
            Logger.error(TAG, "Loader_" + loaderId + " 任务取消");
        }
    }

    /**
     * Unlike stop, this keeps the item in the DownloadPool and passes its data to loadSuccess.
     */
    private void finishTask(AuthorityPool authorityPool, DownloadPool itemStore, LoadBean bean, DownloadItem item) {
        EventListener listener = bean.mEventListener;
        TaskCallback final_callback = callback;
        currentBean = null;
        runningBean = null;
        authorityPool.release(bean.mAuthority);
        if (final_callback != null) {
            final_callback.taskFinish(loaderId);
        }
        if (listener != null) {
            listener.loadSuccess(loaderId, bean.mAuthority, bean.mFileId, item.getData());
        }
    }

    /**
     * Returns null when creation fails, and processTask keeps calling it until it succeeds.
     */
    private UdpChannel getSocket(ConfigListener config) {
        UdpChannel isocket = socket;
        if (isocket == null) {
            try {
                isocket = new UdpChannel((int) config.getSocketTimeout());
                socket = isocket;
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return isocket;
    }

    public int getLoaderId() {
        return loaderId;
    }

    /**
     * Synchronized with offerTask so callers see the bean of the latest offer.
     */
    public synchronized LoadBean getCurrentBean() {
        return currentBean;
    }

    /**
     * If either bean is gone the task has ended, so the new authority goes back to the pool and
     * null keeps the old one in use.
     */
    private Authority switchAuthority(AuthorityPool pool, Authority current, Authority newAuthority) {
        // 释放旧权限，并把新权限设为本地权限
        LoadBean bean1 = currentBean;
        LoadBean bean2 = runningBean;
        if (bean1 == null || bean2 == null) {
            // 任务已结束，新权限不再使用
            pool.release(newAuthority);
            return null;
        } else {
            pool.release(current);
            bean2.mAuthority = newAuthority;
            // currentBean takes the new authority only when it is the same file, so a later stop
            // releases the new authority and not one already returned.
            if (bean1.mFileId.equals(bean2.mFileId)) {
                bean1.mAuthority = newAuthority;
            }
        }
        return newAuthority;
    }
}
