/*
 * Process-wide holder of SDK identity and per-playback state. init stores the app key, host,
 * package, version and a stored client UUID, and initialises Generalness. execute starts the run
 * clock and creates the configs and debug panel, and setConfig pushes a server Config into both
 * configs and refreshes the panel. stop drops the configs so getters fall back to defaults, and
 * release also clears the last m3u8 and the panel.
 */
package com.zalnotix.vd;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lordara.base.app.UuidStore;
import com.lordara.base.utils.PackageUtils;
import com.zalnotix.base.generalness.Generalness;
import com.zalnotix.base.generalness.config.ServerConfig;
import com.zalnotix.loader.api.DefaultConfig;
import com.zalnotix.vd.bean.Config;
import com.zalnotix.vd.ui.DebugDialog;
import com.zalnotix.vd.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *  全局信息.
 */
public enum VcContext {
  INSTANCE;

  /* App 包名. */
  private String mPackageName;
  /* App VersionCode. */
  private int mVersionCode = 0;
  /* Player 版本 */
  private int mPlayerVersion;
  /* 客户端 UUID. */
  private String mClientId;
  /* 授权 Key. */
  private String mAppKey;
  /* 首选接入口. */
  private String mHost;
  /* 请求的资源 ID. */
  private String mResourceId;
  /* 已下载的 m3u8 的地址. */
  private String mLastDownloadResource;
  /* VC 使用的配置管理 */
  private PlayTimeConfig mVcConfig;
  /* Loader 使用的配置管理 */
  private DefaultConfig mLoaderConfig;
  /* 已记录的切换消息， 避免重复记录同一次切换. */
  private List<String> mSwitchHostList = new ArrayList<>();
  /* 使用 VC 的开始时间，用于记录 VC 的执行时长. */
  private long mExecuteTime = 0;
  /* Debug 消息面板. */
  private DebugDialog mDebugDialog;

  /**
   *  设置授权信息.
   */
  public void init(@NonNull Context ctx, @NonNull String appKey) {
    // Shortest overload; fills in the default entry host, then the default UDP host through the
    // next overload.
    init(ctx, appKey, "entry.cloud.example");
  }

  public void init(@NonNull Context ctx, @NonNull String appKey, @NonNull String host) {
    init(ctx, appKey, host, "p2.entry.cloud.example");
  }

  public void init(@NonNull Context ctx, @NonNull String appKey, @NonNull String host, @NonNull String udpkey) {
    // Only the application context is kept and passed on, so the singleton does not hold the
    // caller's context.
    ctx = ctx.getApplicationContext();

    /* 设置 UUID. */
    synchronized (this) {
      // The UUID is fetched once and kept across later init calls; the lock stops two concurrent
      // inits both fetching it.
      if (TextUtils.isEmpty(mClientId)) {
        mClientId = UuidStore.getUuid(ctx);
        LogUtil.d("UUID", mClientId);
      }
    }

    /* 设置 AppKey. */
    mAppKey = appKey;

    /* 设置首选域名. */
    mHost = host;

    /* 设置包名. */
    mPackageName = ctx.getPackageName();

    /* 设置版本号. */
    mVersionCode = PackageUtils.getCurrentVersionCode(ctx);

    String udpkey1 = "/v2/vcudp/kl";
    Generalness generalness = Generalness.getInstance();
    // The udpkey value fills both host fields of ServerConfig, with a fixed path as the third
    // argument.
    generalness.init(ctx, new ServerConfig(udpkey, udpkey, udpkey1));
  }

  public void setPlayerVersion(int playerVersion) {
    this.mPlayerVersion = playerVersion;
  }

  public void execute() {
    // The start time is taken only when zero, so repeated execute calls keep measuring from the
    // first one until stop or release resets it.
    if (mExecuteTime == 0) {
      mExecuteTime = SystemClock.elapsedRealtime();
    }

    synchronized (this) {
      if (mDebugDialog == null) {
        mDebugDialog = new DebugDialog();
      }
    }

    // Configs are rebuilt on every execute, so values from an earlier setConfig are lost until it
    // is called again.
    mVcConfig = new PlayTimeConfig();
    mLoaderConfig = new DefaultConfig();
  }

  /**
   * 请求一个待播放的资源.
   */
  public void requestResource(@NonNull String resourceId) {
    mResourceId = resourceId;
  }

  /**
   * 设置新的配置项.
   */
  public synchronized void setConfig(Config config) {
    // A null config is ignored; configs absent because execute has not run or stop has run are
    // skipped.
    if (config == null) {
      return;
    }

    if (mVcConfig != null) {
      mVcConfig.apply(config);
    }

    if (mLoaderConfig != null) {
      mLoaderConfig.setTimeout(config.timeOut);
      mLoaderConfig.setMaxTimeoutCount(config.maxRetryCount);
      mLoaderConfig.setMinKBSecond(config.minSpeedKB);
      mLoaderConfig.setMaxLowSpeedCount(config.maxLowSpeedCount);
      mLoaderConfig.setAccelerateReportInterval(config.accelReportInterval);
      mLoaderConfig.setNormalReportInterval(config.reportInterval);
    }

    if (mDebugDialog != null) {
      mDebugDialog.setConfigMsg(getConfigStr());
    }
  }

  /** 停止播放. */
  public void stop() {
    synchronized (this) {
      // With the configs gone, getCdnToUdpTime and getMaxPoolTime return 0, getUdpToCdnTime
      // returns Integer.MAX_VALUE and udpOnly returns true. The debug panel is stopped but kept
      // for the next execute.
      mVcConfig = null;
      mLoaderConfig = null;

      if (mDebugDialog != null) {
        mDebugDialog.stop();
      }
    }

    mSwitchHostList.clear();
    mExecuteTime = 0;
    mResourceId = null;
  }

  /** 释放一些不需要的资源. */
  public void release() {
    // Unlike stop, release also forgets the last downloaded m3u8 and drops the panel, so the next
    // execute creates a new one.
    mExecuteTime = 0;
    mResourceId = null;
    mLastDownloadResource = null;

    synchronized (this) {
      if (mDebugDialog != null) {
        mDebugDialog.release();
      }
      mDebugDialog = null;
    }
  }

  public String getPackageName() {
    // Reading the field once into a local means a concurrent change cannot turn the value null
    // between check and return.
    String packageName = mPackageName;
    return packageName == null ? "" : packageName;
  }

  public int getVersionCode() {
    return mVersionCode;
  }

  public String getClientId() {
    String clientId = mClientId;
    return clientId == null ? "" : clientId;
  }

  public String getAppKey() {
    String appKey = mAppKey;
    return appKey == null ? "" : appKey;
  }

  public String getHost() {
    String host = mHost;
    return host == null ? "" : host;
  }

  public long getExecuteDuration() {
    // Milliseconds since the first execute on the monotonic elapsedRealtime clock, e.g. a start at
    // 5000 and a reading of 12000 give 7000; 0 when not started.
    return mExecuteTime == 0 ? 0 : SystemClock.elapsedRealtime() - mExecuteTime;
  }

  public String getResourceId() {
    String resourceId = mResourceId;
    return resourceId == null ? "" : resourceId;
  }

  public long getCdnToUdpTime() {
    PlayTimeConfig vc = mVcConfig;
    return vc == null ? 0 : vc.getCdnToUdp();
  }

  public long getUdpToCdnTime() {
    PlayTimeConfig vc = mVcConfig;
    return vc == null ? Integer.MAX_VALUE : vc.getUdpToCdn();
  }

  public long getMaxPoolTime() {
    PlayTimeConfig vc = mVcConfig;
    return vc == null ? 0 : vc.getMaxPool();
  }

  public boolean udpOnly() {
    PlayTimeConfig vc = mVcConfig;
    return vc == null || vc.isUdpOnly();
  }

  @Nullable
  public PlayTimeConfig getVcConfig() {
    return mVcConfig;
  }

  @Nullable
  public DefaultConfig getConfig() {
    return mLoaderConfig;
  }

  /** 获取执行配置. */
  public String getConfigStr() {
    PlayTimeConfig vc = mVcConfig;
    DefaultConfig loader = mLoaderConfig;

    StringBuilder builder = new StringBuilder();
    if (vc != null) {
      builder
          .append(vc.toString())
          .append("\n");
    }

    if (loader != null) {
      builder.append(loader.toString());
    }

    builder
      .append("\n播放器版本: ").append(mPlayerVersion).append("\n")
      .append("VC 版本: ").append(10005).append("\n")
      .append("UUID: ").append(mClientId);

    return builder.toString();
  }

  /** 设置最后一个已经下载的 m3u8. */
  public void setLastDownloadResource(String resource) {
    mLastDownloadResource = resource;
  }

  /** 获取最后一个下载的 m3u8 资源. */
  @Nullable
  public String getLastDownloadResource() {
    return mLastDownloadResource;
  }

  /** 获取 Debug 调试面板. */
  @Nullable
  public DebugDialog getDebugDialog() {
    return mDebugDialog;
  }

  /** 是否已经记录过切换消息. */
  public synchronized boolean containSwitchHostMsg(int index, String host) {
    // Check and record in one locked step: the first call for an index and host, e.g. 3 and h
    // giving key 3_h, returns false and stores the key; later calls return true until stop clears
    // the list.
    String msg = index + "_" + host;
    if (mSwitchHostList.contains(msg)) {
      return true;
    } else {
      mSwitchHostList.add(msg);
    }
    return false;
  }

}
