/*
 * Owns the local HTTP server the player fetches from. execute requires that VcContext.init has set
 * an app key, replaces any running server with one from HttpServerFactory, then starts VcContext
 * and EventReporter. createPlayUrl and appendResource need a running server, and release tears
 * everything down.
 */
package com.zalnotix.vd;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalnotix.vd.player.PlayerClient;
import com.zalnotix.vd.util.LogUtil;

import java.io.File;

/**
 *  VC 服务.
 */
public class VcServer {

  private static final String TAG = "VcServer";

  /* 本地 HTTP 服务 */
  private PlayerHttpServer mHttpServer;
  /* 本地服务创建工厂类 */
  private HttpServerFactory mHttpServerFactory;
  /* 播放器持有的辅助类 */
  private PlayerClient mAdvanceClient;

  /**
   *  启动服务
   */
  public boolean execute(@NonNull VcListener listener) {
    LogUtil.d(TAG, "启动服务");
    return execute(null, listener);
  }


  private synchronized boolean execute(PlayerClient playerClient, @NonNull VcListener listener) {
    if (TextUtils.isEmpty(VcContext.INSTANCE.getAppKey())) {
      throw new IllegalArgumentException("Please init first");
    }

    // A second execute first stops the old server and cancels its factory, so only one local
    // server runs at a time.
    if (mHttpServer != null) {
      mHttpServer.stop();
      mHttpServer = null;
    }

    if (mHttpServerFactory != null) {
      mHttpServerFactory.cancel();
      mHttpServerFactory = null;
    }

    /* 初始化 */
    mHttpServerFactory = new HttpServerFactory();
    mHttpServer = mHttpServerFactory.startServer(listener);
    // On failure the factory is dropped and the context and reporter are not started.
    if (mHttpServer == null) {
      LogUtil.e(TAG, "服务启动失败");
      mHttpServerFactory = null;
      return false;
    }

    if (playerClient != null) {
      playerClient.setCompletionListener((PlayerClient.CompletionListener) mHttpServer);
      playerClient.setListener(listener);
      mHttpServer.setSegmentLoader(playerClient);
    }

    // 开启 VC
    VcContext.INSTANCE.execute();
    // 开启记录
    EventReporter.INSTANCE.execute();

    return true;
  }

  public boolean executed() {
    return mHttpServer != null;
  }

  /**
   * 服务初始化之后， 播放之前需要调用此方法创建 url.
   */
  public synchronized String createPlayUrl() {
    if (mHttpServer == null) {
      throw new IllegalArgumentException("please execute first");
    }

    // The port comes from the running server and the timestamp makes each URL distinct; port 8080
    // at time 123 gives path /vc=123.m3u8 on the loopback address where File.separator is a slash.
    return "http://127.0.0.1:"
        + mHttpServer.getPort()
        + File.separator + "vc="
        + System.currentTimeMillis() + ".m3u8";
  }

  /** 请求一个待播放的资源. */
  public synchronized void appendResource(@NonNull String resourceId) {
    if (mHttpServer == null) {
      throw new IllegalArgumentException("please execute first");
    }

    mHttpServer.loadResource(resourceId);
  }

  /** 第一帧渲染的回调. */
  public void renderedFirstFrame() {
    // Read once into a local because these callbacks are not synchronized and release may null the
    // field meanwhile.
    PlayerHttpServer httpServer = mHttpServer;
    if (httpServer != null) {
      httpServer.pause();
    }
  }

  /** 资源加载完成. */
  public void loadCompleted(Uri uri) {
    PlayerHttpServer httpServer = mHttpServer;
    if (httpServer != null) {
      httpServer.loadUri(uri);
    }
  }

  /**
   *  释放服务.
   */
  public synchronized void release() {
    LogUtil.d(TAG, "release");
    destroy();
    VcContext.INSTANCE.release();
  }

  private void destroy() {
    // Context and reporter are stopped before the server is released, so reports raised during
    // teardown are dropped.
    VcContext.INSTANCE.stop();
    EventReporter.INSTANCE.stop();

    if (mHttpServerFactory != null) {
      mHttpServerFactory.cancel();
      mHttpServerFactory = null;
    }

    if (mHttpServer != null) {
      mHttpServer.release();
      mHttpServer = null;
    }
  }

}
