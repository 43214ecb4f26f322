/*
 * Owns the local HTTP server the player reads from, built through HttpServerFactory, and ties its
 * lifetime to VcContext and EventReporter. execute needs an app key from VcContext.init; it tears
 * down any previous server and factory, builds a new one, and only then starts the shared
 * components. createPlayUrl, appendResource and appendResourceList throw until a server exists.
 * stop keeps the server's secondary session in mAdvanceClient so liveShopCompleted can restart
 * with it as primary session; release instead releases the server and the shared VcContext and
 * OkHttpUtil state.
 */
package com.zalnotix.vc;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalnotix.vc.player.PlayerClient;
import com.zalnotix.vc.util.LogUtil;
import com.zalnotix.vc.util.OkHttpUtil;

import java.io.File;
import java.util.List;

/**
 * VC可播放的服务端
 *
 */
public class VcServer {

    private static final String TAG = "VcServer";

    /**
     * Set only by destroy(false); neither release nor a restart clears it.
     */
    private PlayerClient mAdvanceClient;
    private VcHttpServer mHttpServer;
    private HttpServerFactory mHttpServerFactory;

    /**
     * 启动服务
     *
     * @param vcListener VC播放进程的监听
     * @return 服务初始化是否正常
     */
    public boolean execute(@NonNull VcListener vcListener) {
        LogUtil.d(TAG, "启动服务");
        // The public entry starts without a client to attach.
        return execute(null, vcListener);
    }

    private synchronized boolean execute(PlayerClient client, @NonNull VcListener vcListener) {
        // Throws instead of returning false, so init must run first.
        if (TextUtils.isEmpty(VcContext.INSTANCE.getAppKey())) {
            throw new IllegalArgumentException("Please init first");
        }
        // A second execute stops the old server and factory before building new ones.
        if (mHttpServer != null) {
            mHttpServer.stop();
            mHttpServer = null;
        }
        if (mHttpServerFactory != null) {
            mHttpServerFactory.stop();
            mHttpServerFactory = null;
        }
        mHttpServerFactory = new HttpServerFactory();
        mHttpServer = mHttpServerFactory.createServer(vcListener);
        // On failure the factory is dropped, the shared components are not started and false is
        // returned.
        if (mHttpServer == null) {
            LogUtil.e(TAG, "服务启动失败");
            mHttpServerFactory = null;
            return false;
        }

        if (client != null) {
            // The server object is registered as the client's player callback, so the created
            // server must implement PlayerClient.PlayerCallback or this cast throws
            // ClassCastException.
            client.setPlayerCallback((PlayerClient.PlayerCallback) mHttpServer);
            client.setListener(vcListener);
            mHttpServer.setPrimarySession(client);
        }

        //启动内部组件
        VcContext.INSTANCE.execute();
        // The shared components start only after the server was created.
        EventReporter.INSTANCE.execute();
        return true;
    }

    /**
     * 是否已经执行了{@link #execute execute()}
     *
     * @return true 已经执行
     */
    public boolean executed() {
        return mHttpServer != null;
    }

    /**
     * 生成播放地址
     *
     * @return 服务地址
     */
    public synchronized String createPlayUrl() {
        if (mHttpServer == null) {
            throw new IllegalArgumentException("please execute first");
        }
        return "http://127.0.0.1:" + mHttpServer.getPort() + File.separator + "vc=" + System.currentTimeMillis() + ".m3u8";
    }

    /**
     * 追加更多资源
     *
     * @param videoUrl 资源链接
     */
    public synchronized void appendResource(@NonNull String videoUrl) {
        if (mHttpServer == null) {
            throw new IllegalArgumentException("please execute first");
        }
        mHttpServer.play(videoUrl);
    }

    /**
     * 追加更多资源
     *
     * @param videoUrls 资源链接组
     */
    public synchronized void appendResourceList(@NonNull List<String> videoUrls) {
        if (mHttpServer == null) {
            throw new IllegalArgumentException("please execute first");
        }
        mHttpServer.playUrls(videoUrls);
    }

    /**
     * 首帧已渲染，通知服务
     */
    public void renderedFirstFrame() {
        // These unsynchronized callers copy the field so the null check and the call use the same
        // server.
        VcHttpServer httpServer = mHttpServer;
        if (httpServer != null) {
            httpServer.stopPrimary();
        }
    }

    /**
     * 通知资源加载完成
     *
     * @param uri uri
     */
    public void loadCompleted(Uri uri) {
        VcHttpServer httpServer = mHttpServer;
        if (httpServer != null) {
            httpServer.handleUri(uri);
        }
    }

    /**
     * 使用停止时保留的 mAdvanceClient 重新启动服务
     *
     * @param vcListener VcListener
     */
    public boolean liveShopCompleted(VcListener vcListener) {
        PlayerClient advanceClient = mAdvanceClient;
        // Returns true only if an earlier stop kept a secondary session and the restart succeeded.
        if (advanceClient != null) {
            LogUtil.d(TAG, "liveShopCompleted 启动服务");
            if (execute(advanceClient, vcListener)) {
                return true;
            }
        }

        // Also reached when execute fails with a non-null client, though the message names only
        // the empty client.
        LogUtil.e(TAG, "liveShopCompleted mAdvanceClient 为空");
        return false;
    }

    public boolean canPlayAdvanceVideo() {
        VcHttpServer httpServer = mHttpServer;
        return httpServer != null && httpServer.isSecondaryActive();
    }

    /**
     * 停止播放，播放相关
     */
    public synchronized void stop() {
        LogUtil.d(TAG, "stop");
        // Keeps the secondary session for liveShopCompleted.
        destroy(false);
    }

    public void closeAdvanceClient() {
        VcHttpServer httpServer = mHttpServer;
        if (httpServer != null) {
            httpServer.closeSecondarySession();
        }
    }

    /**
     * 释放所有资源
     */
    public synchronized void release() {
        LogUtil.d(TAG, "release");
        destroy(true);
        //释放公共数据
        VcContext.INSTANCE.release();
        // Shared data is released after destroy, which already ran VcContext.stop.
        OkHttpUtil.INSTANCE.release();
    }

    private void destroy(boolean releaseAll) {
        //停止公共组件
        VcContext.INSTANCE.stop();
        // Shared components are stopped before the server, in both stop and release.
        EventReporter.INSTANCE.stop();

        if (mHttpServerFactory != null) {
            mHttpServerFactory.stop();
        }
        if (mHttpServer != null) {
            // releaseAll chooses between releasing the server and stopping it while saving its
            // secondary session.
            if (releaseAll) {
                mHttpServer.release();
            } else {
                mAdvanceClient = mHttpServer.getSecondarySession();
                mHttpServer.stop();
            }
        }
        // Both fields are cleared, so executed reports false and the URL and resource methods
        // throw until the next execute.
        mHttpServerFactory = null;
        mHttpServer = null;
    }

}
