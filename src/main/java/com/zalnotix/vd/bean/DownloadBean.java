/*
 * Wraps one TsItem for a single download and forwards its index, file id, size, duration, keys,
 * URL and direct-URL flag to callers; it also carries the result, either fetched bytes set through
 * setData or a stream mark with a CDN type set through setStream.
 */
package com.zalnotix.vd.bean;

public class DownloadBean {

    private TsItem tsItem;
    private byte[] data;
    private boolean stream;
    private int cdnType;

    public DownloadBean(TsItem tsItem) {
        this.tsItem = tsItem;
    }

    public TsItem getTsItem() {
        return tsItem;
    }

    public int getIndex() {
        return tsItem.index;
    }

    public String getFileId() {
        return tsItem.fileId;
    }

    public int getFileLength() {
        return tsItem.fileSize;
    }

    /**
     * Returns milliseconds, because TsItem stores duration already multiplied by 1000, widened
     * here to long.
     */
    public long getDuration() {
        return tsItem.duration;
    }

    public int getResourceKey() {
        return tsItem.resourceKey;
    }

    public int getHostKey() {
        return tsItem.hostKey;
    }

    public String getUrl() {
        return tsItem.url;
    }

    public boolean vd() {
        return tsItem.vd();
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setStream(int cdnType) {
        this.stream = true;
        this.cdnType = cdnType;
    }

    public boolean isStreamWay() {
        // Stream mode counts only while data is null or empty; after setStream(2) followed by
        // setData with 10 bytes, this returns false.
        return data == null || data.length <= 0 ? stream : false;
    }

    public byte[] getData() {
        return data;
    }

    public int getCdnType() {
        return cdnType;
    }
}
