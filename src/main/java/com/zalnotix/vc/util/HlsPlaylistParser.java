/*
 * Converts between HLS m3u8 text and HlsPlayList objects. toPlaylistString writes a fixed version,
 * the target duration, the media sequence and one EXTINF/URL pair per item. parse checks the
 * #EXTM3U header character by character, then reads the body line by line. Only the version, media
 * sequence, EXTINF durations, segment URLs and the end-list tag are read; other tags, including
 * the target duration, are ignored. A bad header or an IOException gives null.
 */
package com.zalnotix.vc.util;

import com.zalnotix.vc.bean.HlsPlayItem;
import com.zalnotix.vc.bean.HlsPlayList;
import com.zalnotix.vc.bean.exception.ParserException;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsPlaylistParser {

    private final static String PLAYLIST_HEADER = "#EXTM3U";
    private final static String TAG_DURATION = "#EXT-X-TARGETDURATION";
    private final static String TAG_MEDIA_SEQUENCE = "#EXT-X-MEDIA-SEQUENCE";
    private final static String TAG_VERSION = "#EXT-X-VERSION";
    private final static String TAG_STREAM_INF = "#EXTINF";
    private final static String TAG_END_LIST = "#EXT-X-ENDLIST";
    private static final Pattern MEDIA_SEQUENCE_PATTERN = Pattern.compile(TAG_MEDIA_SEQUENCE + ":(\\d+)\\b");
    private static final Pattern VERSION_PATTERN = Pattern.compile(TAG_VERSION + ":(\\d+)\\b");

    /**
     * Captures the digits and dots after "#EXTINF:", so "#EXTINF:9.009," yields "9.009" and any
     * title after the comma is ignored.
     */
    private static final Pattern EXTINF_PATTERN = Pattern.compile(TAG_STREAM_INF + ":([\\d\\.]+)\\b");
    private final static int DEFAULT_VERSION = 3;

    /**
     * 将播放列表转换为m3u8文本
     *
     * @param hlsPlayList 播放列表
     * @return m3u8文本
     */
    public static String toPlaylistString(HlsPlayList hlsPlayList) {
        StringBuilder sb = new StringBuilder(PLAYLIST_HEADER);
        sb
                .append("\n")
                .append(TAG_VERSION)
                .append(":")
                .append(DEFAULT_VERSION)//新版本,支持浮点数
                .append("\n")
                .append(TAG_DURATION)
                .append(":")
                .append(hlsPlayList.targetDuration)
                .append("\n")
                .append(TAG_MEDIA_SEQUENCE)
                .append(":")
                .append(hlsPlayList.mediaSequence)
                .append("\n");
        // For example, target 10, sequence 5 and one item of 9.5 s at "a.ts" give
        // "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:5\n#EXTINF:9.5\na.ts\n".
        for (int i = 0; i < hlsPlayList.itemList.size(); i++) {
            HlsPlayItem item = hlsPlayList.itemList.get(i);
            sb
                    .append(TAG_STREAM_INF)
                    .append(":")
                    .append(item.segmentDuration)
                    .append("\n")
                    .append(item.url)
                    .append("\n");
        }
        // The end tag is appended without a trailing newline.
        if (hlsPlayList.endList) {
            sb
                    .append(TAG_END_LIST);
        }


        return sb.toString();
    }

    public static HlsPlayList parse(InputStream source) {
        // Bytes are decoded with the platform default charset. Closing the reader in the finally
        // block also closes source.
        BufferedReader reader = new BufferedReader(new InputStreamReader(source));
        try {
            if (!checkHeader(reader)) {
                return null;
             }

            HlsPlayList hlsPlayList = parseBody(reader);
            return hlsPlayList;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(reader);
        }

    }

    /**
     * Closes the target without throwing an IOException.
     *
     * @param closeable The target to close. May be null, in which case nothing happens.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
            // Do nothing.
        }
    }


    private static boolean checkHeader(BufferedReader reader) throws IOException {
        // Leading whitespace and blank lines are skipped. Then "#EXTM3U" must match exactly and be
        // followed only by non-newline whitespace up to a CR or LF. "#EXTM3U" at end of input, or
        // followed by other text, is rejected.
        int c = reader.read();
        // Skip UTF byte order marker.
        if (c == 0xEF) {
            if (reader.read() != 0xBB || reader.read() != 0xBF) {
                return false;
            }
            c = reader.read();
        }
        c = skipWhitespace(reader, true, c);
        for (int i = 0; i < PLAYLIST_HEADER.length(); i++) {
            if (c != PLAYLIST_HEADER.charAt(i)) {
                return false;
            }
            c = reader.read();
        }
        c = skipWhitespace(reader, false, c);
        return isNewline(c);
    }

    /**
     * 跳过空白字符
     *
     * @param reader 读取器
     * @param skipNewlines 是否同时跳过换行符
     * @param c 当前字符
     * @return 第一个未被跳过的字符
     * @throws IOException 读取失败
     */
    private static int skipWhitespace(BufferedReader reader, boolean skipNewlines, int c) throws IOException {
        while (c != -1) {
            if (Character.isWhitespace(c)) {
                if (!skipNewlines && isNewline(c)) {
                    break;
                }
                c = reader.read();
            } else
                break;
        }
        return c;
    }

    private static HlsPlayList parseBody(BufferedReader reader) throws IOException {
        String line;
        HlsPlayList playList = new HlsPlayList();
        List<HlsPlayItem> itemList = new ArrayList<>();
        // Holds the duration from the latest #EXTINF. It applies to the next non-tag line and is
        // then reset, so a URL with no #EXTINF before it gets 0.
        float duration = 0f;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith(TAG_VERSION)) {
                playList.version = parseIntTag(line, VERSION_PATTERN);
            } else if (line.startsWith(TAG_MEDIA_SEQUENCE)) {
                playList.mediaSequence = parseIntTag(line, MEDIA_SEQUENCE_PATTERN);
            } else {
                // #EXTINF is tested before the generic "#" check, so it is not treated as an
                // unknown tag.
                if (line.startsWith(TAG_STREAM_INF)) {
                    duration = parseFloatTag(line, EXTINF_PATTERN);
                } else if (!line.startsWith("#")) {
                    HlsPlayItem item = new HlsPlayItem(duration, line);
                    itemList.add(item);
                    duration = 0f;
                } else if (line.equals(TAG_END_LIST)) {
                    playList.endList = true;
                }
            }
        }

        playList.itemList = itemList;
        return playList;
    }

    private static int parseIntTag(String line, Pattern pattern) throws ParserException {
        return Integer.parseInt(matchTagValue(line, pattern));
    }
    private static float parseFloatTag(String line, Pattern pattern) throws ParserException {
        return   Float.parseFloat(matchTagValue(line, pattern));
     }

    private static String matchTagValue(String line, Pattern pattern) throws ParserException {
        // find() accepts the tag anywhere in the line. For example, "#EXT-X-MEDIA-SEQUENCE:42"
        // yields "42", while a line with no digits after the colon throws ParserException.
        Matcher m = pattern.matcher(line);
        if (m.find() && m.groupCount() == 1) {
            return m.group(1);
        }
        throw new ParserException("Couldn't match " + pattern.pattern() + " in " + line);
    }

    private static boolean isNewline(int c) {
        // Both LF and CR count as line ends, so a header followed by either one is accepted.
        return c == '\n' || c == '\r';
    }
}
