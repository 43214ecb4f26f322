/*
 * String constants whose values are readable Chinese labels for start and stop points of
 * subscribing, tunnelling, data requests, CDN, UDP, M3U8 and TS downloads, player buffering and
 * VC, plus channel release and real-time reports. The text itself is the value, so editing a label
 * changes what any comparison or output receives.
 */
package com.zalnotix.vd.bean.retention;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface EventId {
    String SUBSCRIBE_START = "开始订阅";
    String SUBSCRIBE_STOP = "结束订阅";
    String TUNNEL_START = "开始打通道";
    String TUNNEL_STOP = "结束打通道";
    String BITMAP_START = "开始请求数据";
    String BITMAP_STOP = "结束请求数据";
    String CDN_START = "CDN开始下载";
    String CDN_STOP = "CDN结束下载";
    String UDP_START = "UDP开始下载";
    String UDP_STOP = "UDP结束下载";
    String M3U8_START = "M3U8开始下载";
    String M3U8_STOP = "M3U8结束下载";
    String TS_START = "TS开始下载";
    String TS_STOP = "TS结束下载";
    String PLAYER_BUF_START = "播放器开始缓冲";
    String PLAYER_BUF_STOP = "播放器结束缓冲";
    String M3U8_PLAYER = "播放器M3U8";
    String VC_START = "VC启动";
    String VC_STOP = "VC关闭";
    String RELEASE = "释放通道";
    String MOMENT = "实时上报";
}
