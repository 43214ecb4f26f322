/*
 * Contract for feeding playlist URLs and reading built playlists by index.
 */
package com.zalnotix.vd.a.proxy;

import android.support.annotation.NonNull;

/**
 * 片源策略/片源请求类
 */
public interface SourceProxy {

    void offerUrl(@NonNull String m3u8Url);

    String takeUrl(int index);

    void stop();
}
