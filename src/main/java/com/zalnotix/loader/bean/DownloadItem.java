/*
 * Rebuilds one file from fixed-size packets in a single byte array and tracks progress with
 * PageBitmap pages, each covering a run of packet ordinals. The constructor sizes the buffer,
 * splits packets into pages and marks pages below the resume offset as done. insertData copies
 * packets in by ordinal, and getDownloadPage hands pages to tasks. getCompletedByte returns the
 * finished prefix. recycle drops buffer and pages, after which isComplete reports true.
 */
package com.zalnotix.loader.bean;

import com.zalnotix.loader.udp.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 下载内容对象
 */

public class DownloadItem {
    /**
     * 分页
     */
    private PageBitmap[] mBitmaps;
    /**
     * 文件ID
     */
    private String mFileId;
    /**
     * 文件长度
     */
    private int mFileLength;
    /**
     * 默认分包大小
     */
    private int mDefaultPacketLength;
    /**
     * 分页数量
     */
    private int mPageCount;
    /**
     * 下载长度
     */
    private int mDownloadLength;
    /**
     * 文件总内容
     */
    private byte[] mData;
    /**
     * 偏移
     */
    private int mLoadFrom;

    public DownloadItem(String taskId, int fileLength, int loadFrom, int defaultPacketLength, int pageSize) {
        mFileId = taskId;
        this.mFileLength = fileLength;
        this.mDefaultPacketLength = defaultPacketLength;
        init(loadFrom, this.mDefaultPacketLength, pageSize);
    }

    private void init(int loadFrom, int defaultPacketLength, int pageSize) {
        mData = new byte[mFileLength];

        // 默认包数
        int packetCount = mFileLength / defaultPacketLength + 1;
        // 当包数大于1且文件长度刚好是默认包大小整数倍数时，减去1个包
        if (packetCount > 1 && mFileLength % defaultPacketLength == 0) {
            packetCount -= 1;
        }
        // 页数
        mPageCount = packetCount / pageSize + 1;
        // 如果页数大于1，且最后一页的包数小于每页包数的25%时，页数减去1
        if (mPageCount > 1 && (packetCount % pageSize) < (0.25 * pageSize)) {
            mPageCount -= 1;
        }
        mBitmaps = new PageBitmap[mPageCount];
        for (int i = 0; i < mPageCount; i++) {
            int start = i * pageSize;
            int end = i * pageSize + pageSize - 1;
            if (i == (mPageCount - 1)) {
                end = packetCount - 1;
            }
            PageBitmap bitmap = new PageBitmap(start, end);
            // A page counts as done when its last packet's start offset is at or below loadFrom;
            // mLoadFrom is recorded only if some page qualifies, otherwise it stays 0.
            if ((end * defaultPacketLength) <= loadFrom) {
                bitmap.setCompleted(true);
                mLoadFrom = loadFrom;
            }
            mBitmaps[i] = bitmap;
        }

    }

    public void insertData(final int ordinal, byte[] data) {
        if (mData == null || data == null) {
            return;
        }
        // The offset is computed as a long so that ordinal times packet length cannot overflow an
        // int before the bounds check. Every accepted insert adds to mDownloadLength, so a
        // repeated ordinal is counted again.
        long offset = (long) ordinal * mDefaultPacketLength;
        if (ordinal < 0 || offset + data.length > mData.length) {
            Logger.error("DownloadItem", "packet " + ordinal + " length " + data.length
                    + " out of file length " + mData.length);
            return;
        }
        mDownloadLength += data.length;
        System.arraycopy(data, 0, mData, (int) offset, data.length);
    }

    public String getFileId() {
        return mFileId;
    }

    public int getFileLength() {
        return mFileLength;
    }

    public byte[] getData() {
        return mData;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public int getDownloadLength() {
        return mDownloadLength;
    }

    /**
     * In one pass, returns the first incomplete page that this task already holds or that no task
     * holds. If other tasks hold every incomplete page, this task joins the first one. Returns
     * null when all pages are done or after recycle.
     */
    public synchronized PageBitmap getDownloadPage(int taskId) {
        if (mBitmaps == null) {
            return null;
        }
        List<Integer> mWaitPages = new ArrayList<>();
        for (int i = 0; i < mBitmaps.length; i++) {
            PageBitmap bitmap = mBitmaps[i];
            if (!bitmap.isComplete()) {
                mWaitPages.add(i);
                if (bitmap.isTaskDownloading(taskId)) {
                    return bitmap;
                } else if (bitmap.isWaitDownloading()) {
                    bitmap.setDownloadingTaskId(taskId);
                    return bitmap;
                }
            }
        }
        if (!mWaitPages.isEmpty()) {
            PageBitmap bitmap = mBitmaps[mWaitPages.get(0)];
            bitmap.setDownloadingTaskId(taskId);
            return bitmap;
        }
        return null;
    }

    private PageBitmap getWaitPage() {
        if (mBitmaps != null) {
            for (PageBitmap bitmap : mBitmaps) {
                if (!bitmap.isComplete()) {
                    return bitmap;
                }
            }
        }
        return null;
    }

    public boolean isComplete() {
        return getWaitPage() == null;
    }

    public byte[] getCompletedByte() {
        if (mBitmaps == null || mData == null) {
            return null;
        }
        // Example with 1000-byte packets and pages 0-3, 4-7, 8-9 where only the first two are
        // done: lastEnd 7 gives endPos 8000, so the copy covers mLoadFrom up to 8000.
        int lastEnd = 0;
        boolean isCompleteEnd = true;
        for (PageBitmap bitmap : mBitmaps) {
            if (!bitmap.isComplete()) {
                isCompleteEnd = false;
                break;
            }
            lastEnd = bitmap.mEnd;
        }
        int endPos = (lastEnd + 1) * mDefaultPacketLength;
        if (isCompleteEnd) {
            endPos = mData.length;
        }
        if (endPos == 0) {
            return null;
        } else {
            return Arrays.copyOfRange(mData, mLoadFrom, endPos);
        }
    }

    public void recycle() {
        mData = null;
        if (mBitmaps != null) {
            for (PageBitmap bitmap : mBitmaps) {
                bitmap.recycle();
            }
            mBitmaps = null;
        }
        Logger.verbose("DownloadItem", "recycle DownloadItem");
    }
}
