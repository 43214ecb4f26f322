/*
 * Turns an HlsPlayList into m3u8 text. The text starts with a fixed header carrying version 3, the
 * target duration and the media sequence. Then each item, in list order, gets an EXTINF line and a
 * URI line, and an ENDLIST tag is added when endList is set.
 */
package com.zalnotix.vd.util;

import com.zalnotix.vd.bean.HlsPlayItem;
import com.zalnotix.vd.bean.HlsPlayList;

import java.util.regex.Pattern;

/**
 * 注意！这个类不是一个完整的m3u8序列化实现
 */
public final class HlsPlaylistWriter {

    private static final Pattern versionPattern = Pattern.compile("#EXT-X-VERSION:(\\d+)\\b");
    private static final Pattern mediaSequencePattern = Pattern.compile("#EXT-X-MEDIA-SEQUENCE:(\\d+)\\b");
    private static final Pattern extInfPattern = Pattern.compile("#EXTINF:([\\d\\.]+)\\b");

    /**
     * Every line ends with \n except the ENDLIST tag. Durations are printed through
     * StringBuilder.append(float), so 2.5F becomes 2.5. URLs are written exactly as given.
     */
    public static String serialize(HlsPlayList playList) {
        StringBuilder m3u8 = new StringBuilder();
        String EOL = "\n";
        m3u8.append("#EXTM3U").append(EOL);
        m3u8.append("#EXT-X-VERSION").append(":").append(3).append(EOL);
        m3u8.append("#EXT-X-TARGETDURATION").append(":").append(playList.targetDuration).append(EOL);
        m3u8.append("#EXT-X-MEDIA-SEQUENCE").append(":").append(playList.mediaSequence).append(EOL);
        for (int i = 0; i < playList.itemList.size(); i++) {
            HlsPlayItem item = playList.itemList.get(i);
            m3u8.append("#EXTINF").append(":").append(item.segmentDuration).append(EOL);
            m3u8.append(item.url).append(EOL);
        }
        if (playList.endList) {
            m3u8.append("#EXT-X-ENDLIST");
        }
        return m3u8.toString();
    }
}
