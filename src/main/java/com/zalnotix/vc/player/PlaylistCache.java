/*
 * Keeps one stream's segments in play order, each under a local index that keeps growing as server
 * playlists arrive, and builds playlist text from runs of them. addResource maps each file id to a
 * TsItem and each local index to a file id, so a segment can be found by id or by position.
 * lastIndex marks the highest index written, and endIndex marks the final segment once a list
 * ends. Every method except getEndIndex holds the instance lock.
 */
package com.zalnotix.vc.player;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zalnotix.vc.EventReporter;
import com.zalnotix.vc.bean.Ts;
import com.zalnotix.vc.bean.TsItem;
import com.zalnotix.vc.bean.request.ResourceResp;
import com.zalnotix.vc.util.HlsResourceUtil;
import com.zalnotix.vc.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlaylistCache {

    private HashMap<String, TsItem> tsItemsById;
    private SparseArray<String> indexToFileId;

    private int lastIndex = 0;
    private int endIndex = -1;

    public PlaylistCache() {
        tsItemsById = new HashMap<>();
        indexToFileId = new SparseArray<>();
    }

    public synchronized void addResource(int videoId, int rawGroup, ResourceResp resp) {
        List<Ts> fileList = resp.fileList;
        int seq = resp.seq;
        boolean endList = resp.endList;
        String accelerate = resp.accelerate;
        int group = rawGroup;
        // fileList must hold at least one entry, because its first id is read before any check.
        TsItem cacheItem = findItem(fileList.get(0).fileId);
        int startIndex = 0;
        // If the first file is cached with the same server sequence, the new list overlaps an
        // earlier one and is written over it from that item's index. Otherwise it goes after
        // lastIndex, or starts at 0 on an empty cache. For example, with 0 to 4 cached and three
        // new files at seq 20, indexes 5 to 7 get server indexes 20 to 22.
        if (cacheItem != null && cacheItem.serverIndex == seq) {
            startIndex = cacheItem.index;
        } else if (tsItemsById.size() > 0) {
            startIndex = lastIndex + 1;
        }
        int index = startIndex;
        for (int i = 0; i < fileList.size(); i++) {
            Ts ts = fileList.get(i);
            index = startIndex + i;
            int tsIndex = seq + i;
            boolean isEnd = endList && i == fileList.size() - 1;
            if (isEnd) {
                endIndex = index;
            }
            indexToFileId.put(index, ts.fileId);
            tsItemsById.put(ts.fileId, new TsItem(ts, index, tsIndex, videoId, group, isEnd, accelerate));
        }
        // Set to the index of the last item written by this call.
        lastIndex = index;
    }

    private TsItem findItem(String fileId) {
        return tsItemsById.get(fileId);
    }

    private TsItem findItemAt(int index) {
        String fileId = indexToFileId.get(index);
        return TextUtils.isEmpty(fileId) ? null : tsItemsById.get(fileId);
    }

    public synchronized boolean isEmpty() {
        return indexToFileId.size() <= 0;
    }

    public synchronized TsItem getItem(String fileId) {
        return findItem(fileId);
    }

    public synchronized TsItem getItemAt(int index) {
        return findItemAt(index);
    }


    public synchronized String buildPlaylistFrom(int index) {
        // Runs from index through lastIndex inclusive, and a negative index starts at 0.
        return buildPlaylistSegment(index < 0 ? 0 : index, lastIndex + 1);
    }

    public synchronized String buildPlaylistRange(int index, int size) {
        index = index < 0 ? 0 : index;
        return buildPlaylistSegment(index, index + size);
    }

    private String buildPlaylistSegment(int startIndex, int endIndex) {
        StringBuilder log = new StringBuilder("返回片段");
        // This is only logged; the loop still runs and stops at the first missing index.
        if (endIndex >= indexToFileId.size()) {
            LogUtil.e("PlaylistCache", "数据异常， end Index 大于mItemArray.size()");
        }
        int index = 0;
        String fileId;
        TsItem item;
        int durationSum = 0;
        List<TsItem> itemList = new ArrayList<>();
        for (int i = startIndex; i < endIndex; i++) {
            fileId = indexToFileId.get(i);
            item = tsItemsById.get(fileId);
            // A gap in the indexes ends the run.
            if (item == null) {
                break;
            }
            if (i == startIndex) {
                index = item.index;
            }
            log.append("[").append(item.index).append("]");
            itemList.add(item);
            durationSum += item.duration;
            // Nothing after the final segment is included.
            if (item.isEnd) {
                break;
            }
        }
        // The compound assignment truncates back to int, so a sum of 30 becomes 20.
        durationSum *= 0.67;
        // When the start index is missing, the list is empty and index stays 0; this is logged and
        // the playlist is still built.
        if (itemList.isEmpty()) {
            LogUtil.e("PlaylistCache", "数据异常， itemList 不应该为空");
        }
        EventReporter.INSTANCE.playerM3u8(log.toString());
        return HlsResourceUtil.buildPlaylist(durationSum, index, itemList);
    }

    public synchronized List<TsItem> getItemsForDuration(int startIndex, int size, long duration) {
        List<TsItem> itemList = new ArrayList<>();
        TsItem item;
        int durationSum = 0;
        // Duration is tested before each item, so the result can go one item past it: durations 4,
        // 4, 4 with duration 6 give two items totalling 8.
        for (int i = 0; i < size && durationSum <= duration; i++) {
            item = findItemAt(startIndex + i);
            if (item == null) {
                break;
            }
            durationSum += item.duration;
            itemList.add(item);
        }
        return itemList;
    }

    public int getEndIndex() {
        return endIndex;
    }

    /**
     * Resets the indexes so the next addResource starts again at 0.
     */
    public synchronized void clear() {
        tsItemsById.clear();
        indexToFileId.clear();
        lastIndex = 0;
        endIndex = -1;
    }
}
