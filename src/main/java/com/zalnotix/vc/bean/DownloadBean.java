/*
 * Wraps one playlist segment (TsItem) together with the result of fetching it. The result is
 * either a byte array set through setData, or a stream marker and CDN type set through setStream.
 * The index, id, size, duration, key and URL getters all read straight through to the wrapped
 * item.
 */
package com.zalnotix.vc.bean;

/**
 * 下载内容
 */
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

    //==========================================

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setStream(int cdnType) {
        this.stream = true;
        this.cdnType = cdnType;
    }

    /**
     * Stream mode holds only while no bytes are present. A bean that was marked as a stream but
     * then received a non-empty array reports false.
     */
    public boolean isStreamWay() {
        return (data == null || data.length <= 0) && stream;
    }

    public byte[] getData() {
        return data;
    }

    public int getCdnType() {
        return cdnType;
    }
}
