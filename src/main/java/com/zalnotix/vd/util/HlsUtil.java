/*
 * Builds an m3u8 playlist from TsItem entries by converting millisecond values into an HlsPlayList
 * and serializing it with HlsPlaylistWriter, and trims URLs.
 */
package com.zalnotix.vd.util;

import android.support.annotation.NonNull;

import com.zalnotix.vd.bean.HlsPlayItem;
import com.zalnotix.vd.bean.HlsPlayList;
import com.zalnotix.vd.bean.TsItem;

import java.util.ArrayList;
import java.util.List;

public class HlsUtil {

    public static String extractHost(@NonNull String url) {
        int start = url.indexOf("//");
        start = start == -1 ? 0 : start + "//".length();
        int end = url.indexOf("?");
        end = end == -1 ? url.length() : end;
        return url.substring(start, end);
    }

    /**
     * 生成m3u8
     *
     * @param targetDuration ms
     */
    public static String buildPlaylist(int targetDuration,
                                       int mediaSequence, List<TsItem> tsItemList) {
        HlsPlayList playList = new HlsPlayList();
        // Integer division truncates, so 5500 ms becomes 5.
        playList.targetDuration = targetDuration / 1000;
        playList.mediaSequence = mediaSequence;
        List<HlsPlayItem> hlsPlayItemList = new ArrayList<>();
        if (tsItemList != null) {
            for (int i = 0; i < tsItemList.size(); i++) {
                TsItem item = tsItemList.get(i);
                // Null entries are skipped. A null list yields a playlist with only the header.
                // The list is marked as ended if any entry has isEnd set, not just the last one.
                if (item == null) {
                    continue;
                }
                // Durations become fractional seconds, so 2500 ms becomes 2.5, and fileId is
                // written as the segment URI.
                float extInf = item.duration / 1000.0F;
                String url = item.fileId;
                HlsPlayItem hlsPlayItem = new HlsPlayItem(extInf, url);
                hlsPlayItemList.add(hlsPlayItem);
                if (item.isEnd) {
                    playList.endList = true;
                }
            }
        }
        playList.itemList = hlsPlayItemList;
        return HlsPlaylistWriter.serialize(playList);
    }
}
