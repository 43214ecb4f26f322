/*
 * Keeps at most one DownloadItem per file id for items created through obtain, with every method
 * synchronized on the pool. obtain returns the existing item or creates a new one. recycle and
 * recycleByFileId call the item's recycle before dropping it, while removeByFileId and clear drop
 * items without recycling them.
 */
package com.zalnotix.loader;

import android.text.TextUtils;

import com.zalnotix.loader.bean.DownloadItem;
import com.zalnotix.loader.udp.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadPool {

    private List<DownloadItem> downloadItems = new ArrayList<>();

    public synchronized DownloadItem obtain(String fileId, int udpBlockSize, int segmentSize,
                                            int waitResponseTimeout, int waitDataTimeout) {
        // A null or empty id returns null and creates nothing.
        if (TextUtils.isEmpty(fileId)) {
            return null;
        }
        // When an item already exists it is returned as stored, and the size and timeout arguments
        // are ignored.
        for (DownloadItem downloadItem : downloadItems) {
            if (downloadItem != null && fileId.equals(downloadItem.getFileId())) {
                return downloadItem;
            }
        }
        DownloadItem item = new DownloadItem(fileId, udpBlockSize, segmentSize,
                waitResponseTimeout, waitDataTimeout);
        downloadItems.add(item);
        Logger.debug("DownloadPool", "创建新的缓存，fileId=" + fileId);
        return item;
    }

    public synchronized DownloadItem getByFileId(String fileId) {
        for (DownloadItem downloadItem : downloadItems) {
            if (downloadItem != null && downloadItem.getFileId().equals(fileId)) {
                return downloadItem;
            }
        }
        return null;
    }

    public synchronized boolean contains(String fileId) {
        for (DownloadItem downloadItem : downloadItems) {
            if (downloadItem != null && downloadItem.getFileId().equals(fileId)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void recycleByFileId(String fileId) {
        // An unknown id passes null to recycle, which only logs an error.
        recycle(getByFileId(fileId));
    }

    public synchronized void recycle(DownloadItem downloadItem) {
        if (downloadItem == null) {
            Logger.error("DownloadPool", "not回收缓存，downloadItem null");
            return;
        }
        Logger.debug("DownloadPool", "回收缓存，recycle downloadItem fileId: " + downloadItem.getFileId());
        // The item is told to recycle before the pool drops its reference to it.
        downloadItem.recycle();
        downloadItems.remove(downloadItem);
    }

    public synchronized void removeByFileId(String fileId) {
        // Removes every matching entry through the iterator, which avoids a
        // ConcurrentModificationException, and does not call recycle on them.
        for (Iterator<DownloadItem> iterator = downloadItems.iterator(); iterator.hasNext();) {
            DownloadItem item = iterator.next();
            if (item != null && item.getFileId().equals(fileId)) {
                iterator.remove();
                Logger.debug("DownloadPool", "回收缓存，fileId=" + fileId);
            }
        }
    }

    public synchronized void clear() {
        // Drops all items without calling recycle on any of them.
        downloadItems.clear();
    }

}
