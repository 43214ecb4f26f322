/*
 * Caches downloaded segments by playlist index so a reader thread can block until a given segment
 * arrives. acquire records a download under its index in pending, or returns the bean already
 * tracked for that index. complete moves it to completed and releases the latch keyed by its file
 * id. take waits on that latch until the index appears, then evicts completed entries with lower
 * indices. clear empties all state and wakes waiters, while close also makes take, acquire and
 * complete give up.
 */
package com.zalnotix.vd.a.pool;

import android.util.SparseArray;

import com.zalnotix.vd.bean.DownloadBean;
import com.zalnotix.vd.bean.TsItem;
import com.zalnotix.vd.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class TsPool {

    /**
     * 正在下载的缓存
     */
    private SparseArray<DownloadBean> pending = new SparseArray<>();
    /**
     * 下载完成的缓存
     */
    private SparseArray<DownloadBean> completed = new SparseArray<>();
    // 多线程取资源时，需要用到的同步工具
    private Map<String, CountDownLatch> latches = new HashMap<>();

    /**
     * Volatile because take reads it outside the monitor; nothing resets it, so a closed pool
     * stays closed.
     */
    private volatile boolean closed = false;

    /**
     * Not synchronized so that it can wait on the latch outside the monitor, since complete needs
     * that monitor to count the latch down. Returns null only when the pool is closed.
     */
    public DownloadBean take(String fileId, int index) {
        DownloadBean ts = getCompleted(index);
        while (ts == null) {
            if (closed) {
                return null;
            }
            // Every waiter on the same file id shares one latch, and complete removes it, so a
            // wait after a completion gets a fresh latch; after clear the loop finds nothing and
            // waits again unless the pool is closed.
            CountDownLatch latch = latchFor(fileId);
            try {
                LogUtil.d("TsPool", "等待下载完成, " + index + "=" + fileId);
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ts = getCompleted(index);
        }
        // Entries below the taken index are dropped, so completed keeps only the current segment
        // and later ones, e.g. taking 7 removes 3, 5 and 6 but keeps 7 and 8.
        evictBefore(index);
        return ts;
    }

    private synchronized void evictBefore(int index) {
        List<Integer> toRemove = new ArrayList<>();
        // Keys are collected first and removed afterwards, because removing while walking keyAt
        // positions would shift the positions being iterated.
        for (int i = 0; i < completed.size(); i++) {
            int key = completed.keyAt(i);
            if (key < index) {
                toRemove.add(key);
            }
        }
        for (Integer idx : toRemove) {
            LogUtil.e("TsPool", "清除缓存, " + idx);
            completed.remove(idx);
        }
    }

    private synchronized DownloadBean getCompleted(int index) {
        return completed.get(index);
    }

    private synchronized CountDownLatch latchFor(String fileId) {
        CountDownLatch latch = latches.get(fileId);
        if (latch == null) {
            latch = new CountDownLatch(1);
            latches.put(fileId, latch);
        }
        return latch;
    }

    public synchronized DownloadBean acquire(TsItem bean) {
        if (closed) {
            return null;
        }
        int index = bean.index;
        // pending is searched before completed, so a second acquire for an index already in flight
        // or done returns the same bean instead of starting another download.
        DownloadBean task = findBean(index);
        if (task == null) {
            LogUtil.e("TsPool", "开始请求, " + index + "=" + bean.fileId);
            task = new DownloadBean(bean);
            pending.put(index, task);
        }
        return task;
    }

    public synchronized void complete(DownloadBean res) {
        if (closed) {
            return;
        }
        LogUtil.d("TsPool", "下载完成, " + res.getIndex() + "=" + res.getFileId());
        int index = res.getIndex();
        pending.remove(index);
        completed.put(index, res);
        // The latch is removed before it is counted down, so later waiters on this file id get a
        // new latch instead of passing straight through an opened one.
        CountDownLatch latch = latches.remove(res.getFileId());
        if (latch != null) {
            latch.countDown();
        }
    }

    private DownloadBean findBean(int index) {
        for (int i = 0; i < pending.size(); i++) {
            if (pending.keyAt(i) == index) {
                return pending.valueAt(i);
            }
        }
        for (int i = 0; i < completed.size(); i++) {
            if (completed.keyAt(i) == index) {
                return completed.valueAt(i);
            }
        }
        return null;
    }

    public synchronized DownloadBean findByFileId(String fileId) {
        for (int i = 0; i < pending.size(); i++) {
            DownloadBean ts = pending.valueAt(i);
            if (ts != null && ts.getFileId().equals(fileId)) {
                return ts;
            }
        }
        for (int i = 0; i < completed.size(); i++) {
            DownloadBean ts = completed.valueAt(i);
            if (ts != null && ts.getFileId().equals(fileId)) {
                return ts;
            }
        }
        return null;
    }

    public synchronized boolean isPending(int index) {
        DownloadBean ts = pending.get(index);
        return ts != null;
    }

    public synchronized boolean isCompleted(int index) {
        DownloadBean ts = completed.get(index);
        return ts != null;
    }

    /**
     * 从index开始，最多统计20个连续的已下载片段的时长。
     * 找到fileId对应的片段时，只累加其之后的片段时长，否则累加全部统计到的片段时长
     *
     * @param index      开始统计的缓存位置
     * @param fileId     要搜索的片源id
     * @param baseLength 基础时长，加到结果上
     * @return 时长
     */
    public synchronized long computeDuration(int index, String fileId, long baseLength) {
        long duration = 0;
        long totalDuration = 0;
        boolean flag = false;
        // Example: index 5, completed 5, 6 and 7 with durations 10, 20 and 30, and fileId matching
        // 6 gives baseLength + 30; with no match it gives baseLength + 60. A gap stops the scan,
        // so if 6 were missing only 5 would count.
        for (int i = index; i < index + 20; i++) {
            DownloadBean tsBean = completed.get(i);
            if (tsBean == null) {
                break;
            }
            totalDuration += tsBean.getDuration();
            if (flag) {
                duration += tsBean.getDuration();
            }
            // The match is tested after adding, so the matching segment itself counts toward
            // totalDuration but not toward duration.
            if (!flag && tsBean.getFileId().equals(fileId)) {
                flag = true;
            }
        }
        return baseLength + (flag ? duration : totalDuration);
    }

    /**
     * Wakes every waiting take, but closed stays false, so those threads check again and wait on a
     * new latch.
     */
    public void clear() {
        synchronized (this) {
            pending.clear();
            completed.clear();
            for (Map.Entry<String, CountDownLatch> entry : latches.entrySet()) {
                if (entry != null) {
                    entry.getValue().countDown();
                }
            }
            latches.clear();
        }
    }

    public void close() {
        // Set before entering the monitor so a thread in take sees it as soon as its latch is
        // released and returns null instead of waiting again.
        closed = true;
        synchronized (this) {
            pending.clear();
            completed.clear();
            for (Map.Entry<String, CountDownLatch> entry : latches.entrySet()) {
                if (entry != null) {
                    entry.getValue().countDown();
                }
            }
            latches.clear();
        }
    }
}
