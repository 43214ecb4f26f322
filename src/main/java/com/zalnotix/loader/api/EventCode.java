/*
 * Gives the stages of a download integer codes from 0 to 8: release, tunnel setup, page
 * subscription and bitmap transfer. Each code is distinct.
 */
package com.zalnotix.loader.api;

public class EventCode {

    public static final int RELEASE = 0;//释放

    public static final int TUNNEL_SUCCESS = 1;//建立通道成功
    public static final int TUNNEL_TIMEOUT = 2;//建立通道超时
    public static final int SUBSCRIBE_SUCCESS = 3;//订阅分片成功
    public static final int SUBSCRIBE_TIMEOUT = 4;//订阅分片超时
    public static final int SUBSCRIBE_REFUSE = 5;//订阅分片被拒绝
    public static final int SUBSCRIBE_OVERLOAD = 6;//订阅次数已经达到上限
    public static final int BITMAP_SUCCESS = 7;//分片传输完成
    public static final int BITMAP_LOW_RATE = 8;//分片传输低于标准速度

    /**
     * The class only carries static constants, so an instance holds no state.
     */
    public EventCode() {
    }
}
