/*
 * Runs UDP downloads on a fixed set of UdpLoader workers. The constructor creates threadCount
 * loaders that share one AuthorityPool and one DownloadPool, and puts them all in a bounded idle
 * queue. A request first acquires the Authority for the host. Then load takes an idle loader and
 * hands it the task. The loader reports back through taskFinish, which returns it to the queue.
 * release clears the pools and nulls the fields, so afterwards most methods return DESTROYED, null
 * or nothing.
 */
package com.zalnotix.loader.api;

import com.zalnotix.loader.AuthorityPool;
import com.zalnotix.loader.DownloadPool;
import com.zalnotix.loader.TaskCallback;
import com.zalnotix.loader.UdpLoader;
import com.zalnotix.loader.bean.Authority;
import com.zalnotix.loader.bean.DownloadItem;
import com.zalnotix.loader.bean.Host;
import com.zalnotix.loader.bean.LoadBean;
import com.zalnotix.loader.udp.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class LoaderClient implements TaskCallback {

    /**
     * These are the return codes of the request methods. SUCCESS only means a loader accepted the
     * task, not that the download has finished.
     */
    public static final int SUCCESS = 1;
    public static final int HOST_LENGTH_ERROR = 2;
    public static final int HOST_BUSY = 3;
    public static final int LOADER_BUSY = 4;
    public static final int REPEAT_LOAD = 5;
    public static final int DESTROYED = 6;
    public static final int OFFSET_ERROR = 7;


    /**
     * A source-only marker annotation with no members. It is not present at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadResult {
    }

    /**
     * Holds idle loaders only. Its capacity equals threadCount, so it can hold every loader at
     * once.
     */
    private BlockingQueue<UdpLoader> mWaitLoaderQueue;
    /**
     * Holds every loader, busy or idle. It is used to stop or release loaders and to find a loader
     * by id in recycleLoader.
     */
    private List<UdpLoader> mLoadList;

    /**
     * Starts as a DefaultConfig, can be replaced by setLoaderConfig and is set to null by release.
     */
    private ConfigListener mConfig = new DefaultConfig();
    private DownloadPool mDownloadPool;
    private AuthorityPool mAuthorityPool;
    private static final String TAG = "LoaderClient";

    public LoaderClient(String appKey, String userId, int threadCount) {
        AuthorityPool authorityPool = new AuthorityPool();
        DownloadPool downloadPool = new DownloadPool();
        List<UdpLoader> loadList = new ArrayList<>();
        // A threadCount of zero or less makes ArrayBlockingQueue throw IllegalArgumentException,
        // so the client needs at least one loader.
        BlockingQueue<UdpLoader> queue = new ArrayBlockingQueue<>(threadCount);
        int loaderId;
        UdpLoader loader;
        for (int i = 0; i < threadCount; i++) {
            // The loader id is its index in the loop, and recycleLoader matches finished loaders
            // against it.
            loaderId = i;
            loader = new UdpLoader(loaderId, appKey, userId, authorityPool, downloadPool, this);
            queue.offer(loader);
            loadList.add(loader);
        }
        this.mAuthorityPool = authorityPool;
        this.mDownloadPool = downloadPool;
        this.mLoadList = loadList;
        this.mWaitLoaderQueue = queue;
    }

    @Override
    public ConfigListener getConfig() {
        return mConfig;
    }

    @Override
    public void taskFinish(int loaderId) {
        recycleLoader(loaderId);
    }

    /**
     * 加速下载，依次向全部节点请求
     *
     * @param url           请求的文件地址
     * @param pieces        整个文件被切分的片的数量
     * @param list          全部的节点地址
     * @param hostListener  替换节点
     * @param eventListener 事件监听器
     */
    public int udpBloatedRequest(String url, int pieces, List<Host> list, HostListener hostListener, EventListener eventListener) {
        if (list == null || list.isEmpty()) {
            return HOST_LENGTH_ERROR;
        }
        DownloadPool downloadPool = mDownloadPool;
        if (downloadPool == null) {
            return DESTROYED;
        }
        // The duplicate-url check runs only once here. The per-host request calls below skip it,
        // so several hosts can receive the same url.
        if (downloadPool.contains(url)) {
            Logger.error(TAG, url + " 已经在下载过程中，无需启动线程加速下载");
            return REPEAT_LOAD;
        }
        int result = DESTROYED;
        // Passed to request as waysForSubscribe, not as hostIndex. The first successful host gets
        // way 1 and the later ones get way 2.
        int hostIndex = 1;
        // Example with hosts A, B and C. If A returns HOST_BUSY, result becomes HOST_BUSY. If B
        // then succeeds, result becomes SUCCESS and the way switches to 2. C is then tried with
        // way 2. If every host fails, the last failure code is returned.
        for (int i = 0; i < list.size(); i++) {
            int requestResult = request(url, pieces, list.get(i), 0, hostIndex, hostListener, eventListener);
            if (hostIndex == 1) {
                // Only the first successful request decides the returned result
                result = requestResult;
                if (requestResult == SUCCESS) {
                    hostIndex = 2;
                }
            } else {
                // The loop stops after a second success, so at most two loaders start. Failures
                // after the first success do not change result.
                if (requestResult == SUCCESS) {
                    break;
                }
            }
        }
        return result;
    }

    public int udpRequest(String url, int pieces, Host host, HostListener hostListener, EventListener eventListener) {
        // Delegates with hostIndex 0.
        return udpRequest(url, pieces, host, 0, hostListener, eventListener);
    }

    /**
     * Rejects a url that DownloadPool already holds, then requests with subscribe way 0.
     */
    public int udpRequest(String url, int pieces, Host host, int hostIndex, HostListener hostListener, EventListener eventListener) {
        DownloadPool downloadPool = mDownloadPool;
        if (downloadPool == null) {
            return DESTROYED;
        }
        if (downloadPool.contains(url)) {
            Logger.error(TAG, url + " 已经在下载过程中，无需启动线程下载");
            return REPEAT_LOAD;
        }
        return request(url, pieces, host, hostIndex, 0, hostListener, eventListener);
    }

    /**
     * 辅助下载
     */
    public int udpAssistRequest(String url, int pieces, Host host, HostListener hostListener, EventListener eventListener) {
        // Unlike udpRequest, this does not check DownloadPool for the url, so it can add another
        // loader to a download already under way.
        if (mDownloadPool == null) {
            return DESTROYED;
        }
        return request(url, pieces, host, 0, 0, hostListener, eventListener);
    }

    private int request(String url, int pieces,
                        Host host,
                        int hostIndex,
                        int waysForSubscribe,
                        HostListener hostListener,
                        EventListener eventListener) {
        AuthorityPool authorityPool = mAuthorityPool;
        if (authorityPool == null || host == null) {
            return DESTROYED;
        }
        // A null result means the host's Authority is already in use, which maps to HOST_BUSY.
        Authority authority = authorityPool.acquire(host.ip, host.port);
        if (authority == null) {
            Logger.error(TAG, "节点已被占用: " + url);
            return HOST_BUSY;
        }
        // Set before load, so the loader sees the subscribe way when it receives the task.
        authority.mSubscribeWay = waysForSubscribe;
        int result = load(url, pieces, authority, hostIndex, hostListener, eventListener);
        // On failure the Authority is released so the host is not left marked busy. After SUCCESS
        // it stays acquired, because this method does not release it.
        if (result != LoaderClient.SUCCESS) {
            authorityPool.release(authority);
        }
        return result;
    }

    /**
     * Synchronized on the same lock as recycleLoader. Only load removes loaders from the queue, so
     * the isEmpty check below guarantees that take never blocks.
     */
    private synchronized int load(String url,
                                  int pieces,
                                  Authority authority,
                                  int hostIndex,
                                  HostListener hostListener,
                                  EventListener eventListener) {
        BlockingQueue<UdpLoader> waitLoaderQueue = mWaitLoaderQueue;
        if (waitLoaderQueue == null) {
            Logger.error(TAG, "queue == null 没有可分配的下载线程: " + url);
            return DESTROYED;
        }

        // The busy check comes before the offset check, so with no idle loader the result is
        // LOADER_BUSY even when hostIndex is invalid.
        if (waitLoaderQueue.isEmpty()) {
            Logger.error(TAG, "queue.isEmpty() 没有可分配的下载线程: " + url);
            return LOADER_BUSY;
        }

        // hostIndex must lie in [0, pieces). For example, pieces = 10 allows 0 to 9, and pieces =
        // 0 rejects every index with OFFSET_ERROR.
        if (hostIndex < 0 || hostIndex >= pieces) {
            return OFFSET_ERROR;
        }

        try {
            // The loader leaves the idle queue here and only comes back through taskFinish.
            UdpLoader loader = waitLoaderQueue.take();
            loader.offerTask(url, pieces, authority, hostIndex, hostListener, eventListener);
        } catch (InterruptedException e) {
            Logger.errorWithThrowable(TAG, "分配线程 InterruptedException", e);
            return DESTROYED;
        }
        return SUCCESS;
    }

    /**
     * Stops every loader whose current LoadBean has this url as its file id, which can be more
     * than one after udpBloatedRequest. Idle loaders with no bean are skipped.
     */
    public void stopLoader(String url) {
        List<UdpLoader> loadList = mLoadList;
        if (loadList == null) {
            return;
        }
        for (UdpLoader loader : loadList) {
            if (loader == null) {
                continue;
            }
            LoadBean loadBean = loader.getCurrentBean();
            if (loadBean == null) {
                continue;
            }
            if (loadBean.mFileId.equals(url)) {
                loader.stop();
            }
        }
    }

    /**
     * Stops every loader, busy or idle. The loaders stay in the client and can be reused.
     */
    public void stopAllLoader() {
        List<UdpLoader> loadList = mLoadList;
        if (loadList != null) {
            for (UdpLoader loader : loadList) {
                if (loader == null) {
                    continue;
                }
                loader.stop();
            }
        }
    }

    /**
     * Works on local copies of the fields. The pools and loaders are cleared before the fields are
     * nulled, and after that request methods return DESTROYED.
     */
    public void release() {
        AuthorityPool authorityPool = mAuthorityPool;
        if (authorityPool != null) {
            authorityPool.clear();
        }
        DownloadPool downloadPool = mDownloadPool;
        if (downloadPool != null) {
            downloadPool.clear();
        }

        // Has to run before mLoadList is nulled, because releaseLoader reads that field.
        releaseLoader();
        mConfig = null;
        mWaitLoaderQueue = null;
        mAuthorityPool = null;
        mDownloadPool = null;
        mLoadList = null;
    }

    private void releaseLoader() {
        List<UdpLoader> loadList = mLoadList;
        if (loadList != null) {
            for (UdpLoader task : loadList) {
                if (task != null) {
                    task.release();
                }
            }
        }
    }

    /**
     * Synchronized together with load. The contains check stops a loader from being queued twice
     * if taskFinish is called twice for the same id.
     */
    private synchronized void recycleLoader(int loaderId) {
        BlockingQueue<UdpLoader> loaderQueue = mWaitLoaderQueue;
        List<UdpLoader> loadList = mLoadList;
        if (loaderQueue == null || loadList == null) {
            return;
        }
        for (UdpLoader loader : loadList) {
            if (loader == null) {
                continue;
            }
            int id = loader.getLoaderId();
            if (id == loaderId && !loaderQueue.contains(loader)) {
                loaderQueue.offer(loader);
            }
        }
    }

    //config
    public void setLoaderConfig(ConfigListener config) {
        if (config != null) {
            mConfig = config;
        }
    }


    /**
     * Sets a static flag in Logger, so the change applies to all clients in the process.
     */
    public void openLog(boolean open) {
        Logger.setEnabled(open);
    }

    /**
     * Returns false for a null host and after release, whether or not the host is in use.
     */
    public boolean isHostBusy(Host host) {
        if (host == null) {
            return false;
        }
        AuthorityPool authorityPool = mAuthorityPool;
        return authorityPool != null && authorityPool.isInUse(host.ip, host.port);
    }

    /**
     * Returns null after release.
     */
    public List<Authority> getAllAuthorityList() {
        AuthorityPool authorityPool = mAuthorityPool;
        return authorityPool == null ? null : authorityPool.getAuthorities();
    }

    public List<Authority> getRunningAuthorityList() {
        AuthorityPool authorityPool = mAuthorityPool;
        return authorityPool == null ? null : authorityPool.getInUseAuthorities();
    }

    /**
     * Returns null when the client is released or DownloadPool has no item for the url.
     */
    public byte[] getCompletedData(String url) {
        DownloadPool downloadPool = mDownloadPool;
        if (downloadPool != null) {
            DownloadItem downloadItem = downloadPool.getByFileId(url);
            if (downloadItem != null) {
                return downloadItem.getCompletedByte();
            }
        }
        return null;
    }

    /**
     * Does nothing after release.
     */
    public void recycleItem(String url) {
        DownloadPool downloadPool = mDownloadPool;
        if (downloadPool != null) {
            downloadPool.recycleByFileId(url);
        }
    }
}
