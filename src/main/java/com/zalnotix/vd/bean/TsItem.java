package com.zalnotix.vd.bean;

import android.text.TextUtils;

//真正抽象成一个下载使用的 item 对象
public class TsItem {

    public String fileId;
    public int fileSize;
    //单位 毫秒
    public int duration;

    public int route;

    private boolean directUrl;

    /**
     * vc://xxxxxx, 完全地址，直接根据地址取 cdn
     * http://xxx, 一般地址，需要跟上具体 fileId，fileId 为 appKey 之后的 fileId
     * https://xxx, 一般地址，需要跟上具体 fileId，fileId 为 appKey 之后的 fileId
     */
    public String url;

    /**
     * 在同一个资源中的下标 >= 0
     */
    public int index;

    /**
     * 使用在业务服务器中的下标，段开始值为 0，一般与 index 相同，在无法获取原始数据时，用作缓存的唯一 key，
     */
    public int serverIndex;

    /**
     * 标记每次加速所属资源对象，在切换下一个资源对象后，如未使用跳过此 item 的情况下，可以丢弃此 item.
     * -1:无资源
     * >=0: 资源标记
     */
    public int resourceKey;

    /**
     * 只在同加速资源中使用
     */
    public int hostKey;

    public boolean isEnd;

    public TsItem(Ts ts, int index, int serverIndex, int resourceKey, int hostKey, boolean end, String defaultUrl) {
        this.fileId = ts.fileId;
        this.fileSize = ts.fileSize;
        // Seconds are converted to whole milliseconds and truncated: 2.5f becomes 2500, and
        // 0.0004f becomes 0.
        this.duration = (int) (ts.duration * 1000);
        this.route = ts.route;
        // With no url of its own, "?fid=" plus fileId is appended to defaultUrl. If defaultUrl is
        // also empty, url is left as "".
        if (TextUtils.isEmpty(ts.url)) {
            //由于 appKey 交由业务区分，此处都只是相对地址，需要补全
            this.url = TextUtils.isEmpty(defaultUrl) ? "" : defaultUrl + "?fid=" + ts.fileId;
        } else {
            // Only a url supplied by the Ts sets directUrl, which vd() reports.
            this.directUrl = true;
            this.url = ts.url;
        }

        this.index = index;
        this.serverIndex = serverIndex;
        this.resourceKey = resourceKey;
        this.hostKey = hostKey;
        this.isEnd = end;
    }

    public boolean vd() {
        return directUrl;
    }
}
