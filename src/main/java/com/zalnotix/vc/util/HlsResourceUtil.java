/*
 * Turns segment lists into m3u8 text and back, builds request URLs and recognises segment ids.
 * buildPlaylist converts TsItem durations from milliseconds into an HlsPlayList and serialises it
 * with HlsPlaylistParser. parseResource goes the other way: it parses m3u8 text into a
 * ResourceResp and gives each segment a "vd"-prefixed id.
 */
package com.zalnotix.vc.util;

import android.support.annotation.NonNull;

import com.lordara.base.utils.Md5Util;
import com.zalnotix.vc.VcContext;
import com.zalnotix.vc.bean.HlsPlayItem;
import com.zalnotix.vc.bean.HlsPlayList;
import com.zalnotix.vc.bean.Ts;
import com.zalnotix.vc.bean.TsItem;
import com.zalnotix.vc.bean.request.ResourceResp;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class HlsResourceUtil {

    public static boolean isVdFileId(@NonNull String fileId) {
        String head = "vd";
        // A case-insensitive prefix test that also needs at least one character after the prefix:
        // "VDabc" passes, but "vd" alone does not.
        return fileId.length() > head.length() && fileId.substring(0, head.length()).equalsIgnoreCase(head);
    }

    /**
     * 解析出http://后面的内域名
     * 类似于：http://127.0.0.1？xx==x。。
     *
     * @param remoteUrl 远程地址
     * @return 内部域名
     */
    public static String extractHost(@NonNull String remoteUrl) {
        String prefix = "//";
        int offset = remoteUrl.indexOf(prefix);
        if (offset == -1) {
            offset = 0;
        } else {
            offset += prefix.length();
        }

        int endIndex = remoteUrl.indexOf("?");
        String noParamsUrl = remoteUrl.substring(offset, endIndex == -1 ? remoteUrl.length() : endIndex);
        return noParamsUrl;
    }

    public static String buildPlaylist(int duration, int seq, List<TsItem> list) {
        HlsPlayList playlist = new HlsPlayList();
        // Integer division truncates milliseconds to whole seconds; for example, 10500 gives 10.
        playlist.targetDuration = duration / 1000;
        playlist.mediaSequence = seq;
        List<HlsPlayItem> itemList = new ArrayList<>();
        if (list != null) {

            for (int i = 0; i < list.size(); i++) {
                TsItem ts = list.get(i);
                if (ts == null) continue;
                // Segment durations keep their fraction (9500 ms becomes 9.5 s), and the file id
                // is written as the segment URL.
                float playTime = ts.duration / (float) 1000;
                String fileId =ts.fileId;
                itemList.add(new HlsPlayItem(playTime, fileId));
                // Any one item flagged as the end marks the whole playlist as ended.
                if (ts.isEnd) {
                    playlist.endList = true;
                }
            }
         }
        playlist.itemList = itemList;
        return HlsPlaylistParser.toPlaylistString(playlist);
    }


    public static String appendAppKey(String url, int fromSource) {
        // Source 0 returns the URL unchanged. Otherwise the parameters are joined with "&", so url
        // needs to carry a query already.
        if (fromSource == 0) return url;
        String fullURl = url + "&appkey=" + VcContext.INSTANCE.getAppKey() +
                "&version=" + VcContext.INSTANCE.getVersionCode()+"&sdkVc="+10354+"&source="+fromSource;
        return fullURl;
    }


    public static ResourceResp parseResource(String body) {
        ResourceResp resp = new ResourceResp();
        HlsPlayList playlist = HlsPlaylistParser.parse(new ByteArrayInputStream(body.getBytes(Charset.forName("UTF-8"))));
        // When parsing fails, the response is returned with only its default field values.
        if (playlist != null) {
            resp.seq = playlist.mediaSequence;
            resp.endList = playlist.endList;
            List<Ts> fileList = new ArrayList<>();
            if (playlist.itemList != null) {
                for (int i = 0; i < playlist.itemList.size(); i++) {
                    HlsPlayItem item = playlist.itemList.get(i);
                    if (item == null) continue;
                    Ts ts = new Ts();
                    ts.duration = item.segmentDuration;
                    // The id is "vd" plus the digest of the URL, so the same URL maps to the same
                    // id.
                    ts.fileId = "vd" + Md5Util.digestString(item.url);
                    ts.url = item.url;
                    fileList.add(ts);
                }
            }

            resp.fileList = fileList;
        }
        return resp;
    }


}
