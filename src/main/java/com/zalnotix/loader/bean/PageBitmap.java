/*
 * Tracks which packet ordinals in one inclusive range have arrived, one bit per ordinal, along
 * with the ids of tasks downloading the range and a sticky completed flag. After recycle the
 * bitmap and the task list are gone, so every ordinal reads as set and no task can register.
 */
package com.zalnotix.loader.bean;

import com.zalnotix.loader.udp.Logger;

import java.util.ArrayList;
import java.util.List;

public class PageBitmap {

    private static final String TAG = "PageBitmap";
    public byte[] mData;
    public int mStart;
    public int mEnd;
    private List<Integer> downloadingTaskList = new ArrayList<>();
    private boolean isCompleted = false;

    public PageBitmap(int start, int end) {
        mStart = start;
        mEnd = end;
        // Bytes needed for end - start + 1 bits, rounded up: the range 8 to 16 is 9 bits, and (8 +
        // 8) / 8 = 2 bytes.
        mData = new byte[(end - start + 8) / 8];
    }

    public void recycle() {
        mData = null;
        downloadingTaskList.clear();
        downloadingTaskList = null;
    }

    public boolean valid(int index) {
        if (index < mStart || index > mEnd) {
            Logger.error(TAG, "index " + index + " out of " + mStart + " - " + mEnd);
            return false;
        }
        return true;
    }

    public boolean isSet(int index) {
        if (mData == null) {
            return true;
        }
        // Ordinal 13 in a page starting at 8 maps to byte 0, bit 5. Neither this method nor
        // setData checks the range; valid is the check that logs an out-of-range index.
        int setIndex = index - mStart;
        int bIndex = setIndex / 8;
        setIndex = setIndex % 8;
        return ((1 << setIndex) & mData[bIndex]) != 0;
    }

    public void setData(int index) {
        if (mData == null) {
            return;
        }
        int setIndex = index - mStart;
        int bIndex = setIndex / 8;
        setIndex = setIndex % 8;
        mData[bIndex] = (byte) ((1 << setIndex) | mData[bIndex]);
    }

    public boolean isTaskDownloading(int taskId) {
        if (downloadingTaskList == null) {
            return false;
        }
        for (Integer Id : downloadingTaskList) {
            if (Id == taskId) {
                return true;
            }
        }
        return false;
    }

    public boolean isWaitDownloading() {
        return downloadingTaskList != null && downloadingTaskList.isEmpty();
    }

    public void setDownloadingTaskId(int taskId) {
        if (downloadingTaskList == null) {
            return;
        }
        downloadingTaskList.add(taskId);
    }

    public boolean isComplete() {
        if (isCompleted) {
            return true;
        }
        // Checks bits from both ends inward and caches a true result, so later calls skip the
        // scan.
        for (int l = mStart, r = mEnd; l <= r; l++, r--) {
            if (!isSet(l) || !isSet(r)) {
                return false;
            }
        }
        isCompleted = true;
        return true;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    public int getLength() {
        return mEnd - mStart;
    }

    @Override
    public String toString() {
        return "PageBitmap{" +
                "mStart=" + mStart +
                ", mEnd=" + mEnd +
                '}';
    }
}
