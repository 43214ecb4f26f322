/*
 * Holds one peer endpoint (IP and port) with public subscription, rate and tunnel fields. The two
 * byte counters are reached only through synchronized methods, so adds from several threads are
 * not lost.
 */
package com.zalnotix.loader.bean;

public class Authority {
    public String mIp;
    public int mPort;
    public long mSubId;
    public int mSubscribeWay;
    public long mValidRate;
    public long mTotalRate;

    public long mTunnelId;
    public int mTunnelPort;
    private long mTotalByteSize;
    private long mValidByteSize;

    public Authority(String ip, int port) {
        mIp = ip;
        mPort = port;
    }

    public synchronized long getValidByteSize() {
        return mValidByteSize;
    }

    public synchronized void addValidByteSize(long size) {
        mValidByteSize += size;
    }

    public synchronized long getTotalByteSize() {
        return mTotalByteSize;
    }

    public synchronized void addTotalByteSize(long size) {
        mTotalByteSize += size;
    }

    /**
     * A tunnel counts as open only when both its id and its port are positive; zero or a negative
     * value in either means not open.
     */
    public boolean tunnelOpened() {
        return mTunnelId > 0 && mTunnelPort > 0;
    }

    @Override
    public String toString() {
        return "Authority{" +
                "mIp='" + mIp + '\'' +
                ", mPort=" + mPort +
                '}';
    }
}
