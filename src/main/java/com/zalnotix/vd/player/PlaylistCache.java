/*
 * Merges successive playlist responses into one cache with stable local indexes. Each segment is
 * stored by file id, and each file id by local index; buildPlaylist turns a run of indexes back
 * into playlist text. Every public method except getEndIndex locks the instance.
 */
package com.zalnotix.vd.player;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zalnotix.vd.EventReporter;
import com.zalnotix.vd.bean.Ts;
import com.zalnotix.vd.bean.TsItem;
import com.zalnotix.vd.bean.request.ResourceResp;
import com.zalnotix.vd.util.HlsUtil;
import com.zalnotix.vd.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 缓存播放列表
 */
public class PlaylistCache {

    private HashMap<String, TsItem> tsByUrl = new HashMap<>();
    private SparseArray<String> urlByIndex = new SparseArray<>();
    /**
     * Local index of the last segment stored by the latest addSegments call; starts at 0.
     */
    private int lastIndex = 0;
    /**
     * Local index of the segment flagged as the end of the list, or -1 until one arrives.
     */
    private int endIndex = -1;

    /**
     * The response's file list must not be empty, because its first entry decides the starting
     * index. Example: a first response with seq 100 and three files gets indexes 0 to 2. A refresh
     * that starts with the same file and seq 100 reuses index 0. A response that starts with
     * another file continues at lastIndex + 1. Entries already cached under the same file id are
     * replaced.
     */
    public synchronized void addSegments(int category, int upgrade, ResourceResp response) {
        List<Ts> resources = response.fileList;
        int seq = response.seq;
        boolean end = response.endList;
        String accelerate = response.accelerate;
        int index;
        TsItem old = getItemByUrl(resources.get(0).fileId);
        if (old != null && old.serverIndex == seq) { // 首个片段已存在且序号相同
            index = old.index; // 保持索引一致性
        } else if (tsByUrl.size() > 0) { // 新列表，排列在当前片段之后顺延索引，不回溯
            index = lastIndex + 1;
        } else { // 第一次拿到播放列表时，索引从0开始
            index = 0;
        }

        for (int i = 0; i < resources.size(); i++) {
            Ts resource = resources.get(i);
            int currentIndex = index + i;
            int currentSeq = seq + i;
            boolean lastOne = end && i == resources.size() - 1;
            if (lastOne) {
                endIndex = currentIndex;
            }
            urlByIndex.put(currentIndex, resource.fileId);
            TsItem item = new TsItem(resource, currentIndex, currentSeq, category, upgrade, lastOne, accelerate);
            tsByUrl.put(resource.fileId, item);
        }
        lastIndex = index + resources.size() - 1; // 记录最后一条插入时的索引，用作下次插入计算

    }

    private TsItem getItemByUrl(String url) {
        return tsByUrl.get(url);
    }

    private TsItem getItemByIndex(int index) {
        String url = urlByIndex.get(index);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return tsByUrl.get(url);
    }

    public synchronized boolean isEmpty() {
        return urlByIndex.size() <= 0;
    }

    public synchronized TsItem getItem(String url) {
        return getItemByUrl(url);
    }

    public synchronized String buildPlaylist(int start) {
        if (start < 0) {
            start = 0;
        }
        // end is exclusive, so the text runs through the last stored index unless a gap or the end
        // segment stops it earlier.
        int end = lastIndex + 1;
        return buildPlaylistText(start, end);
    }

    private String buildPlaylistText(int start, int end) {
        // Summed over the returned items, then scaled by 0.67 and truncated, so a total of 30
        // becomes 20.
        int totalDuration = 0;
        int seq = 0;
        List<TsItem> itemList = new ArrayList<>();
        StringBuilder sb = new StringBuilder("返回片段");
        if(end >= urlByIndex.size()){
            LogUtil.e("PlaylistCache", "数据异常， end Index 大于mItemArray.size()");
        }
        // Stops at the first index with no cached item, or right after the end segment. The media
        // sequence is the first item's local index, not its server sequence.
        for (int i = start; i < end; i++) {
            String url = urlByIndex.get(i);
            TsItem item = tsByUrl.get(url);
            if (item == null) {
                break;
            }
            if(i == start){
                seq = item.index;
            }
            sb.append("[");
            sb.append(item.index);
            sb.append("]");
            itemList.add(item);
            totalDuration += item.duration;
            if (item.isEnd) { // 如果是最后一个，就添加到m3u8字符串尾部，并结束循环
                break;
            }
        }
        // 总时长按 0.67 折算
        totalDuration = (int)(totalDuration * 0.67);
        if(itemList.isEmpty()){
            LogUtil.e("PlaylistCache", "数据异常， itemList 不应该为空");
        }
        EventReporter.INSTANCE.playerM3u8(sb.toString());
        return HlsUtil.buildPlaylist(totalDuration, seq, itemList);
    }

    /**
     * Returns up to count items from start and stops at the first missing index, so the list may
     * be shorter than count or empty.
     */
    public synchronized List<TsItem> getItems(int start, int count) {
        List<TsItem> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            TsItem item = getItemByIndex(start + i);
            if (item == null) {
                break;
            }
            list.add(item);
        }
        return list;
    }
    public int getEndIndex(){
        return endIndex;
    }

    public synchronized void clear() {
        tsByUrl.clear();
        urlByIndex.clear();
        lastIndex = 0;
        endIndex = -1;
    }

}
