/*
 * Callback interface for the stages of one download. Every method receives the loader id, the
 * Authority node and the url. The subscribe and bitmap stages also pass the PageBitmap, and their
 * end callbacks add a rank, a message and a push id. receivedPacket reports progress counts and
 * offsets for incoming data.
 */
package com.zalnotix.loader.api;

import com.zalnotix.loader.bean.Authority;
import com.zalnotix.loader.bean.PageBitmap;

public interface EventListener {

    void loadStart(int id, Authority node, String url);

    void loadSuccess(int id, Authority node, String url, byte[] data);

    void tunnelStart(int id, Authority node, String url);

    void tunnelEnd(int id, Authority node, String url, int rank, long pushID);

    void subscribeStart(int id, Authority node, String url, PageBitmap bitmap);

    void subscribeEnd(int id, Authority node, String url, PageBitmap bitmap, int rank, String msg, long pushID);

    void bitmapStart(int id, Authority node, String url, PageBitmap bitmap);

    void onBitmapEnd(int id, Authority node, String url, PageBitmap bitmap, int rank, String msg, long pushID);

    void receivedPacket(int id, Authority node, String url, PageBitmap bitmap, int lastReceivedPageIndex, long lastReceivedContinuePacketCount, long firstPacketOffset, int dataLength);

}
