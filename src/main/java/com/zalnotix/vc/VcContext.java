/*
 * Keeps the VC component's process-wide state in a single enum constant: identity values set by
 * init (client id, app key, host, package name, version code) and per-run objects created by
 * execute and dropped by stop and release. VcServer drives this lifecycle, starting it only after
 * init has stored an app key. setConfig pushes a received Config into the AccelTimeouts and
 * DefaultConfig made by execute and refreshes the debug dialog text. String getters read each
 * field once into a local and return "" for null. The timeout getters return fixed fallbacks when
 * no run is active.
 */
package com.zalnotix.vc;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lordara.base.app.UuidStore;
import com.lordara.base.utils.PackageUtils;
import com.zalnotix.base.generalness.Generalness;
import com.zalnotix.base.generalness.config.EntryConfig;
import com.zalnotix.loader.api.DefaultConfig;
import com.zalnotix.vc.bean.Config;
import com.zalnotix.vc.ui.DebugDialog;
import com.zalnotix.vc.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * VC的上下文管理类，包含了一些基础信息，以及使用接口的校验处理
 *
 */
public enum VcContext {

    /**
     * The only instance, so every caller in the process shares these fields; its synchronized
     * methods lock on this same object as the synchronized (INSTANCE) blocks.
     */
    INSTANCE;

    /**
     * VC版本
     */
    private static final int VC_VERSION = 10354;
    /**
     * 客户端 ID
     */
    private String mClientId;
    /**
     * 包名
     */
    private String mPackageName;
    /**
     * 版本信息
     */
    private int mVersionCode = 0;
    /**
     * appKey
     */
    private String mAppKey;
    /**
     * 域名
     */
    private String mHost;
    /**
     * vc配置
     */
    private AccelTimeouts mVcConfig;
    /**
     * 下载器配置
     */
    private DefaultConfig mLoaderConfig;
    /**
     * 播放器版本
     */
    private int mPlayerVersion;
    /**
     * 资源ID
     */
    private String mResourceId;
    /**
     * 最近下载的资源
     */
    private String mLastDownloadResource;
    /**
     * 切换host的消息记录
     */
    private List<String> mSwitchHostList = new ArrayList<>();

    /**
     * Created lazily by execute and kept across stop, which only calls its stop; only release sets
     * it back to null.
     */
    private DebugDialog mDebugDialog;

    /**
     * Elapsed-realtime stamp of the first execute of a run; 0 means not running.
     */
    private long mExecuteTime = 0L;


    /**
     * Uses the default host and then the default UDP host.
     */
    public void init(@NonNull Context context, @NonNull String appKey) {
        init(context, appKey, "entry.example");
    }

    public void init(@NonNull Context context, @NonNull String appKey, @NonNull String host) {
        init(context, appKey, host, "p2.entry.example");
    }

    /**
     * Must be called before VcServer.execute, which throws while the app key is empty; an empty
     * appKey here causes the same failure.
     */
    public void init(@NonNull Context context, @NonNull String appKey, @NonNull String host, @NonNull String udpHost) {
        Context applicationContext = context.getApplicationContext();
        //获取UUID
        synchronized (INSTANCE) {
            // The client id is fetched only once, so later init calls keep the same id while
            // appKey and host are overwritten.
            if (TextUtils.isEmpty(mClientId)) {
                mClientId = UuidStore.getUuid(applicationContext);
                LogUtil.d("UUID", mClientId);
            }
        }
        mAppKey = appKey;
        mHost = host;
        // The application context is used for the package name, the version code and Generalness,
        // so an Activity passed in is not held.
        mPackageName = applicationContext.getPackageName();
        //初始化currentVersion
        mVersionCode = PackageUtils.getCurrentVersionCode(applicationContext);
        //初始化generalness
        Generalness.getInstance().init(applicationContext, new EntryConfig(udpHost, udpHost, "/v2/vcudp/kl"));
    }

    /**
     * Used only in getConfigStr.
     */
    public void setPlayerVersion(int playerVersion) {
        this.mPlayerVersion = playerVersion;
    }

    //***************************************VC内部的管理方法***********************************************************************************************

    /**
     * VC开始执行，初始化相关数据
     */
    public void execute() {
        // Only the first execute of a run sets the stamp, so calling execute again without stop
        // does not restart getExecuteDuration.
        if (mExecuteTime == 0) {
            mExecuteTime = SystemClock.elapsedRealtime();
        }
        synchronized (INSTANCE) {
            if (mDebugDialog == null) {
                mDebugDialog = new DebugDialog();
            }
        }
        // Each execute replaces both config objects with fresh ones, discarding values applied by
        // an earlier setConfig, so setConfig must follow execute.
        mVcConfig = new AccelTimeouts();
        mLoaderConfig = new DefaultConfig();
    }

    /**
     * 请求资源
     *
     * @param resourceId 资源ID
     */
    public void requestResource(@NonNull String resourceId) {
        this.mResourceId = resourceId;
    }

    /**
     * 更新配置
     *
     * @param config 配置
     */
    public synchronized void setConfig(Config config) {
        // A null config is ignored.
        if (config == null) return;
        // Before execute or after stop both objects are null and the config is dropped, not kept
        // for later.
        if (mVcConfig != null) {
            mVcConfig.applyConfig(config);
        }
        if (mLoaderConfig != null) {
            mLoaderConfig.setTimeout(config.timeOut);
            mLoaderConfig.setMaxTimeoutCount(config.maxRetryCount);
            mLoaderConfig.setMinKBSecond(config.minSpeedKB);
            mLoaderConfig.setMaxLowSpeedCount(config.maxLowSpeedCount);

            mLoaderConfig.setAccelerateReportInterval(config.accelReportInterval);
            mLoaderConfig.setNormalReportInterval(config.reportInterval);
        }
        // Refreshes the dialog with the merged text from getConfigStr.
        if (mDebugDialog != null) {
            mDebugDialog.setConfigMsg(getConfigStr());
        }
    }

    /**
     * VC停止执行，释放一些持有的资源
     */
    public void stop() {
        // With the configs nulled, getCdnToUdpTime and getMaxPoolTime return 0, getUdpToCdnTime
        // returns Integer.MAX_VALUE and udpOnly returns true until the next execute.
        synchronized (INSTANCE) {
            mVcConfig = null;
            mLoaderConfig = null;
            if (mDebugDialog != null) {
                mDebugDialog.stop();
            }
        }
        // Clearing the records makes containSwitchHostMsg report every protocol and host pair as
        // new again.
        mSwitchHostList.clear();
        mExecuteTime = 0;
        mResourceId = null;
    }

    /**
     * 当所有资源播放完毕并且不再继续之后再调用，否则会影响其他组件的运作
     */
    public void release() {
        // Unlike stop, this also forgets the last download resource and drops the dialog so the
        // next execute builds a new one; the configs and host records are left to stop, which
        // VcServer.release runs first through destroy.
        mExecuteTime = 0;
        mResourceId = null;
        mLastDownloadResource = null;
        synchronized (INSTANCE) {
            if (mDebugDialog != null) {
                mDebugDialog.release();
            }
            mDebugDialog = null;
        }
    }

    //***************************************VC外部相关数据获取方法***********************************************************************************************

    public String getPackageName() {
        // The field is read once into a local so the null check and the return see the same value.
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

    /**
     * 获取执行时间
     *
     * @return 毫秒
     */
    public long getExecuteDuration() {
        // Example: started at 10,000 ms of elapsed realtime and read at 12,500 ms gives 2,500;
        // returns 0 when no run is active.
        return mExecuteTime == 0 ? 0 : (SystemClock.elapsedRealtime() - mExecuteTime);
    }

    /**
     * 请求的资源 ID
     *
     * @return 资源ID
     */
    public String getResourceId() {
        String resourceId = mResourceId;
        return resourceId == null ? "" : resourceId;
    }

    /**
     * 获取CDN切UDP超时时间
     */
    public long getCdnToUdpTime() {
        AccelTimeouts accelTimeouts = mVcConfig;
        return accelTimeouts == null ? 0 : accelTimeouts.getCdnToUdpTimeout();
    }

    /**
     * 获取UDP切CDN超时时间
     */
    public long getUdpToCdnTime() {
        AccelTimeouts accelTimeouts = mVcConfig;
        // With no config, Integer.MAX_VALUE is returned.
        return accelTimeouts == null ? Integer.MAX_VALUE : accelTimeouts.getUdpToCdnTimeout();
    }

    public long getMaxPoolTime() {
        AccelTimeouts accelTimeouts = mVcConfig;
        // Returns the config's getMaxDownloadAmount value, or 0 with no config.
        return accelTimeouts == null ? 0 : accelTimeouts.getMaxDownloadAmount();
    }

    /**
     * 获取是否是 UDP only 模式
     *
     * @return true 则只能使用 UDP
     */
    public boolean udpOnly() {
        AccelTimeouts accelTimeouts = mVcConfig;
        // Without a config this reports true, so only UDP is allowed.
        return accelTimeouts == null || accelTimeouts.isCdnDisabled();
    }

    /**
     * 获取VC的配置
     *
     * @return 配置
     */
    @Nullable
    public AccelTimeouts getVcConfig() {
        // Null before execute and after stop.
        return mVcConfig;
    }

    /**
     * 获取下载器的配置
     *
     * @return 配置
     */
    @Nullable
    public DefaultConfig getConfig() {
        // Null before execute and after stop.
        return mLoaderConfig;
    }

    public String getConfigStr() {
        final AccelTimeouts accelTimeouts = mVcConfig;
        final DefaultConfig defaultConfig = mLoaderConfig;
        StringBuilder builder = new StringBuilder();
        if (accelTimeouts != null) {
            builder.append(accelTimeouts.toString());
            builder.append("\n");
        }
        if (defaultConfig != null) {
            builder.append(defaultConfig.toString());
        }
        // mClientId is appended directly, so before init the text shows null instead of "".
        builder.append("\n播放器版本: ").append(mPlayerVersion).append("\n")
                .append("VC 版本: ").append(VC_VERSION).append("\n")
                .append("UUID: ").append(mClientId);
        return builder.toString();
    }

    /**
     * 保存当前正在下载的资源链接，供外部访问
     *
     * @param lastDownloadResource 资源链接
     */
    public void setLastDownloadResource(String lastDownloadResource) {
        this.mLastDownloadResource = lastDownloadResource;
    }

    /**
     * 获取最近使用的资源URI
     *
     * @return uri
     */
    @Nullable
    public String getLastDownloadResource() {
        return mLastDownloadResource;
    }

    /**
     * 获取 DebugDialog
     *
     * @return 未执行或已释放时为 null
     */
    @Nullable
    public DebugDialog getDebugDialog() {
        return mDebugDialog;
    }

    /**
     * 记录切换host的消息
     *
     * @param protocolType 协议
     * @param host         切换到的host
     * @return true 已经执行过改操作
     */
    public synchronized boolean containSwitchHostMsg(int protocolType, String host) {
        // The key joins protocol and host, e.g. 1 and "a.example" give "1_a.example"; the first
        // call records it and returns false, and later calls return true until stop clears the
        // list.
        String msg = protocolType + "_" + host;
        if (mSwitchHostList.contains(msg)) {
            return true;
        }
        mSwitchHostList.add(msg);
        return false;
    }

}
