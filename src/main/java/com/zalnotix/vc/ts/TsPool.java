/*
 * Caches downloaded ts segments by segment index and lets a consumer thread block until a given
 * segment is ready. Downloads are registered with request, which puts a bean in the requesting
 * map. onDownloadComplete moves the bean to the completed map and opens the latch keyed by its
 * fileId, waking any awaitBean callers for that file. When a segment is handed out, every
 * completed segment with a lower index is dropped and its fileId is passed back to the requester
 * for recycling. clear and destroy empty all maps and open every pending latch, and destroy also
 * makes later requests and waits return null.
 */
package com.zalnotix.vc.ts;

import android.util.SparseArray;

import com.zalnotix.vc.bean.DownloadBean;
import com.zalnotix.vc.bean.TsItem;
import com.zalnotix.vc.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * ts分片缓存池
 */

public class TsPool {

    /**
     * 正在请求的
     */
    private SparseArray<DownloadBean> requestingBeans = new SparseArray<>();

    /**
     * 请求完成的
     */
    private SparseArray<DownloadBean> completedBeans = new SparseArray<>();

    //fileId=latch
    private Map<String, CountDownLatch> latches = new HashMap<>();
    /**
     * Volatile so awaitBean can read it outside the lock. destroy sets it before taking the lock,
     * so waiters woken by destroy see it and return null.
     */
    private volatile boolean destroyed = false;

    /**
     * Not synchronized, because it blocks: holding the pool lock while waiting would keep
     * onDownloadComplete, which is synchronized, from ever opening the latch. The loop re-checks
     * the completed map after every wake-up, since clear and destroy also open latches without
     * completing anything.
     */
    public DownloadBean awaitBean(String fileId, int index, TsRequester requester) {
        DownloadBean bean;
        while ((bean = getCompleted(index)) == null) {
            if (destroyed) {
                return null;
            }
            CountDownLatch latch = getLatch(fileId);
            try {
                LogUtil.d("TsPool", "等待下载完成, " + index + "=" + fileId);
                latch.await();
            } catch (InterruptedException e) {
                // An interrupt does not end the wait; the loop simply checks the completed map and
                // destroyed again.
                e.printStackTrace();
            }
        }
        // Runs only on success, so segments before the one just returned are released as playback
        // moves forward.
        clearBefore(index, requester);
        return bean;
    }

    /**
     * Keys are gathered first and removed in a second pass, because removing from a SparseArray
     * while walking it by position would shift positions and skip entries. Only completed beans
     * are affected, and the requester may be null, in which case nothing is recycled.
     */
    private synchronized void clearBefore(int index, TsRequester requester) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < completedBeans.size(); i++) {
            int indexKey = completedBeans.keyAt(i);
            if (indexKey < index) {
                list.add(indexKey);
            }
        }

        for (Integer i : list) {
            DownloadBean bean = completedBeans.get(i);
            String fileId = bean.getFileId();
            LogUtil.e("TsPool", "清除缓存, " + i + ", downloadItem fileId: " + fileId);
            bean.setData(null);
            if(requester != null) {
                requester.recycleItem(fileId);
            }
            completedBeans.remove(i);
        }
    }

    private synchronized DownloadBean getCompleted(int index) {
        return completedBeans.get(index);
    }

    /**
     * Every latch has count 1 and is shared by all waiters on the same fileId. It is created on
     * first wait and removed when that file completes, so a later wait on the same fileId gets a
     * new latch.
     */
    private synchronized CountDownLatch getLatch(String fileId) {
        CountDownLatch downLatch = latches.get(fileId);
        if (downLatch == null) {
            downLatch = new CountDownLatch(1);
            latches.put(fileId, downLatch);
        }
        return downLatch;
    }

    /**
     * Idempotent per index: if the index is already requesting or completed, the existing bean is
     * returned and no second bean is created. Returns null once the pool is destroyed.
     */
    public synchronized DownloadBean request(TsItem tsItem) {
        if (destroyed) {
            return null;
        }
        int index = tsItem.index;
        DownloadBean bean = findBean(index);
        if (bean == null) {
            LogUtil.e("TsPool", "开始请求, " + index + "=" + tsItem.fileId);
            bean = new DownloadBean(tsItem);
            requestingBeans.put(index, bean);
        }
        return bean;
    }

    /**
     * A bean whose index is already in the completed map replaces it there. If nobody was waiting,
     * no latch exists and nothing is counted down.
     */
    public synchronized void onDownloadComplete(DownloadBean bean) {
        if (destroyed) {
            return;
        }
        int index = bean.getIndex();
        LogUtil.d("TsPool", "下载完成, " + index + "=" + bean.getFileId());
        requestingBeans.remove(index);
        completedBeans.put(index, bean);
        CountDownLatch latch = latches.remove(bean.getFileId());
        if (latch != null) {
            latch.countDown();
        }
    }

    public synchronized DownloadBean getBean(int index) {
        return findBean(index);
    }

    /**
     * Requesting beans are checked before completed ones, so for an index in both maps the
     * requesting bean wins. Callers must hold the pool lock.
     */
    private DownloadBean findBean(int index) {
        for (int i = 0; i < requestingBeans.size(); i++) {
            int indexKey = requestingBeans.keyAt(i);
            if (indexKey == index) {
                return requestingBeans.valueAt(i);
            }
        }

        for (int i = 0; i < completedBeans.size(); i++) {
            int indexKey = completedBeans.keyAt(i);
            if (indexKey == index) {
                return completedBeans.valueAt(i);
            }
        }
        return null;
    }

    /**
     * Linear scan returning the first bean with an equal fileId, requesting beans first. Null if
     * neither map has it.
     */
    public synchronized DownloadBean getBeanByFileId(String fileId) {
        for (int i = 0; i < requestingBeans.size(); i++) {
            DownloadBean bean = requestingBeans.valueAt(i);
            if (bean != null && bean.getFileId().equals(fileId)) {
                return bean;
            }
        }

        for (int i = 0; i < completedBeans.size(); i++) {
            DownloadBean bean = completedBeans.valueAt(i);
            if (bean != null && bean.getFileId().equals(fileId)) {
                return bean;
            }
        }
        return null;
    }

    public synchronized boolean isRequesting(int index) {
        DownloadBean bean = requestingBeans.get(index);
        return bean != null;
    }

    public synchronized boolean isCompleted(int index) {
        DownloadBean bean = completedBeans.get(index);
        return bean != null;
    }

    /**
     * 获取已缓存的切片时长
     *
     * @param currentIndex 当前正在请求的索引
     * @param currentId    当前正在请求的fileId
     * @param playbackTime 当前正在播放的时长
     * @return 单位ms
     */
    public synchronized long getPlaybackDuration(int currentIndex, String currentId, long playbackTime) {
        // Example: completed indices 5, 6 and 7 last 4000, 3000 and 2000 ms, and currentId is the
        // file at 6. duration becomes 9000 and remainingDuration 2000, because the matching bean
        // itself is not added to the remainder, so the result is playbackTime + 2000.
        long duration = 0;
        long remainingDuration = 0;
        boolean passRequesting = false;

        // Looks at no more than 20 consecutive indices from currentIndex and stops at the first
        // index that is not completed, so a gap ends the count.
        for (int i = currentIndex; i < currentIndex + 20; i++) {
            DownloadBean bean = completedBeans.get(i);
            if (bean == null) {
                break;
            }
            duration += bean.getDuration();
            if (passRequesting) {
                remainingDuration += bean.getDuration();
            }
            if (!passRequesting && bean.getFileId().equals(currentId)) {
                passRequesting = true;
            }
        }
        // If currentId was not found in the run, all counted durations are added instead.
        return playbackTime + (passRequesting ? remainingDuration : duration);
    }

    /**
     * Unlike destroy, the pool stays usable: woken waiters loop, find nothing and wait on a fresh
     * latch.
     */
    public void clear() {
        synchronized (this) {
            requestingBeans.clear();
            completedBeans.clear();
            for (Map.Entry<String, CountDownLatch> entry : latches.entrySet()) {
                if(entry != null) entry.getValue().countDown();
            }
            latches.clear();
        }
    }

    public void destroy() {
        destroyed = true;
        synchronized (this) {
            requestingBeans.clear();
            completedBeans.clear();
            for (Map.Entry<String, CountDownLatch> entry : latches.entrySet()) {
                if(entry != null) entry.getValue().countDown();
            }
            latches.clear();
        }
    }
}
