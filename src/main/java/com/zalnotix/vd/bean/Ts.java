package com.zalnotix.vd.bean;

/**
 * One file entry from the resource response. Duration here is in seconds; TsItem converts it to
 * milliseconds.
 */
public class Ts {

    public String fileId;
    public int fileSize;
    //单位 秒
    public float duration;

    /**
     * 0:auto 自动，从云端获取路线；
     * 1:udp，走 udp 加速通道下载；
     * 2:cdn，走业务 cdn 通道下载；
     * 3:sidecdn, 走 sidecdn 通道下载
     */
    public int route;

    /**
     * An empty url makes TsItem build one from its default address and fileId.
     */
    public String url;

    @Override
    public String toString() {
        return "Ts{" +
                "fileId='" + fileId + '\'' +
                ", fileSize=" + fileSize +
                ", duration=" + duration +
                ", route=" + route +
                ", url='" + url + '\'' +
                '}';
    }
}
