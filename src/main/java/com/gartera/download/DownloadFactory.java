/*
 * Chooses a BaseDownload implementation for a stream URL. createDownload first tests the URL's
 * prefix, so an "rlp", "tslp" or "rfp" URL picks its downloader whatever sourceType says, and for
 * "rfp" the PlayConfig isH265 flag picks between RfpDownload2 and RfpDownload. Any other URL falls
 * through to createDownloadByType, which maps the integer sourceType to a class. An empty URL
 * yields null, which LiveTvDownloadTask treats as an error.
 */
package com.gartera.download;

import com.cyviria.download.AsfDownload;
import com.cyviria.download.AvDownload;
import com.cyviria.download.BaseDownload;
import com.cyviria.download.FlvDownload;
import com.cyviria.download.FyDownload;
import com.cyviria.download.M3U8Download;
import com.cyviria.download.PptvDownload;
import com.cyviria.download.RfpDownload;
import com.cyviria.download.RfpDownload2;
import com.cyviria.download.RlpDownload;
import com.cyviria.download.TsDownload;
import com.cyviria.download.TslpDownload;
import com.lordara.base.utils.StringUtils;
import com.gartera.config.PlayConfig;

public class DownloadFactory {
    public static BaseDownload createDownload(String url, int sourceType) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        if (url.indexOf("rlp") == 0) {
            return new RlpDownload();
        } else if (url.indexOf("tslp") == 0) {
            return new TslpDownload();
        } else if (url.indexOf("rfp") == 0) {
            if (PlayConfig.getInstance().isH265()) {
                return new RfpDownload2();
            } else {
                return new RfpDownload();
            }
        }

        return createDownloadByType(sourceType);
    }

    /**
     * Unlisted codes such as 3 or 7 reach the default and get a plain BaseDownload; codes 1, 2 and
     * 20 give the same classes as the "rlp", "rfp" and "tslp" prefixes.
     */
    private static BaseDownload createDownloadByType(int type) {
        switch (type) {
            case 0:
                return new AsfDownload();
            case 1:
                return new RlpDownload();
            case 2:
                return new RfpDownload();
            case 4:
                return new AvDownload();
            case 5:
                return new TsDownload();
            case 6:
                return new RfpDownload2();
            case 20:
                return new TslpDownload();
            case 8:
                return new M3U8Download();
            case 9:
                return new FlvDownload();
            case 10:
                return new FyDownload();
            case 11:
                return new PptvDownload();
            default:
                return new BaseDownload();
        }
    }
}
