/*
 * Drives application startup on top of the hot-patch loader's ApplicationLike base class and
 * observes activity lifecycles to track foreground state and the current activity.
 * onBaseContextAttached stores the static instance and Application first, so that init, run from
 * onCreate, can read them. init obtains the hot-patch version and an ApplicationHelper from the
 * subclass, sets up HTTP and the event reporter in every process, downloads in the main and ":v"
 * processes, and the reporter, push, update and lifecycle callbacks only in the main process.
 * Static helpers route work to executors and the main handler held by Generalness, and
 * killCurrProcess ends the app, optionally scheduling a relaunch.
 */
package com.lordara.base.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.lordara.base.DownloadDirCleaner;
import com.lordara.base.debug.CrashHandler;
import com.lordara.base.debug.logger.Logger;
import com.lordara.base.hotpatch.HotPatchManager;
import com.lordara.base.utils.AppUtils;
import com.lordara.base.utils.MetaDataUtils;
import com.lordara.base.utils.ProcessUtils;
import com.lordara.base.utils.RomUtils;
import com.lordara.base.utils.StringCodec;
import com.lordara.base.utils.SystemPropertyUtils;
import com.lordara.base.utils.sp.SpHelper;
import com.lordara.base.utils.sp.StorageHelper;
import com.lordara.base.version.VersionManager;
import com.lordara.base.version.cache.ActionRegistry;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.zalnotix.base.download.DownloadManager;
import com.zalnotix.base.generalness.Generalness;
import com.zalnotix.base.http.HttpManager;
import com.zalnotix.base.http.request.presenter.RequestBuilder;
import com.zalnotix.base.http.request.result.RequestResult;
import com.zalnotix.base.http.request.stream.RequestConfig;
import com.zalnotix.base.http.request.util.ThreadUtils;
import com.zalnotix.base.push.PushManager;
import com.zalnotix.base.push.bean.PushBuilder;
import com.zalnotix.base.reporter.EventReporter;
import com.zalnotix.base.reporter.bean.EventReporterConfig;
import com.zalnotix.base.uimonitor.UiMonitor;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public abstract class BaseApplicationLike extends DefaultApplicationLike implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "BaseApplicationLike";

    public static final String SP_BASE = "SP_BASE";
    /**
     * Set in onBaseContextAttached; static getters below fall back to BaseApplication while it is
     * still null.
     */
    protected static BaseApplicationLike sInstance;
    protected static Application sApplication;
    /**
     * Assigned in init from initApplicationListener; almost every later init step and callback
     * dereferences it, so the subclass must not return null.
     */
    private static ApplicationHelper sApplicationHelper;
    private static boolean sIsDebug;
    /**
     * Result of the most recent canReportPage check; true until an activity has been checked.
     */
    private static boolean sIsReportPage = true;
    /**
     * Returned by initHotPatch; when non-empty it is also used as the RequestConfig app id, and it
     * is passed to DownloadManager and the event reporter config.
     */
    private static String sHotpatchVersion;

    /**
     * Makes only the first activity creation in the process trigger handleXklRsp.
     */
    private volatile boolean mIsFirst = true;
    /**
     * Raised on every activity creation and consumed by the next resume, so each newly created
     * activity is reported once rather than on every resume.
     */
    private boolean mCanReportPage;

    private PushBuilder mPushBuilder;

    private static final long CHECK_APP_FG_TIME = 2000;
    /**
     * Activities between onActivityCreated and onActivityDestroyed; a copy-on-write list lets
     * clearActivities iterate while lifecycle callbacks add or remove entries.
     */
    private static CopyOnWriteArrayList<Activity> sActivities = new CopyOnWriteArrayList<>();
    /**
     * Started minus stopped activities; above zero means the app is in the foreground, and it is
     * clamped back to zero on stop.
     */
    private static int mForegroundCount = 0;
    /**
     * Last resumed activity, held weakly so it can be collected after destruction; written on the
     * single-thread executor and read by ApplicationHelper.showForceDialog.
     */
    WeakReference<Activity> currAty;

    public BaseApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                               long applicationStartElapsedTime, long applicationStartMillisTime,
                               Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init runs after the base class has finished its own onCreate work.
        init();
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex is installed before anything else, and the statics are set here so that init
        // can read them during onCreate.
        MultiDex.install(base);
        sInstance = this;
        sApplication = getApplication();
    }


    /**
     * 初始化生命周期内的配置
     */
    private void init() {
        Logger.info(TAG, "init base configure start ...");
        Application application = sApplication;
        BaseApplicationLike instance = sInstance;

        // A non-empty version from the subclass means a patch is present: it is installed and used
        // as the request app id.
        sHotpatchVersion = initHotPatch();
        //手动打补丁时更新版本号
        if (!TextUtils.isEmpty(sHotpatchVersion)) {
            HotPatchManager.install(instance);
            RequestConfig.setAppId(sHotpatchVersion);
        }
        // 初始化crash handler
        Thread.currentThread().setUncaughtExceptionHandler(CrashHandler.INSTANCE);

        sIsDebug = AppUtils.isNotSpecialBuild(application);
        // 子模块的监听实现
        sApplicationHelper = initApplicationListener();
        AppUtils.enabled = !sApplicationHelper.isImeiPermitted();

        final String mainProcessName = application.getPackageName();
        // Identifies the process: the main one carries the package name and the other one the ":v"
        // suffix, e.g. "com.example" and "com.example:v"; any other process gets only the common
        // setup.
        final String currentThreadName = ProcessUtils.getCurrentProcessName(application);
        final String vProcessName = mainProcessName + ":v";
        final boolean mainProcess = TextUtils.equals(mainProcessName, currentThreadName);
        final boolean vProcess = TextUtils.equals(vProcessName, currentThreadName);

        sApplicationHelper.onAttachContext(application);
        RomUtils.setForcedMode(sApplicationHelper.getDefaultStartEventId());

        // The returned loader is discarded; the call only obtains the shared storage loader before
        // the background task below reads preferences.
        getSpMangager();

        runOnSingleThread(new Runnable() {
            @Override
            public void run() {
                // The HTTP logger switch and the IMEI lookup run off the main thread on the
                // ordered single-thread executor.
                initImei(mainProcess, vProcess);
            }
        });

        RequestBuilder requestBuilder = sApplicationHelper.createRequestBuilder();
        // HTTP and event reporter setup happen in every process, before the process-specific
        // branches below.
        initGen(requestBuilder, application);

        Logger.info(TAG, "init base configure end ...");
        if (mainProcess || vProcess) {
            initDownload(application, mainProcess);
        }
        if (mainProcess) {
            initOther(requestBuilder, application);
            // Lifecycle callbacks are registered only in the main process, so foreground counting
            // and activity tracking cover that process alone.
            application.registerActivityLifecycleCallbacks(sInstance);
            // 初始化uimonitor
            initDebugService(application);
            Logger.info(TAG, "init base runOnce...");
            // Subclass hook, reached once per main-process start after all other setup is queued.
            runOnce();
        }

    }

    /**
     * Does nothing outside the main and ":v" processes; the IMEI is read from the SP_BASE
     * preferences only when the helper permits it.
     */
    private void initImei(boolean mainProcess, boolean vProcess) {
        if (mainProcess || vProcess) {
            sApplicationHelper.initHttpLogger();
            if (sApplicationHelper.isImeiPermitted()) {
                EventReporter.getInstance().setImei(getSpBase().getString("SP_PERMISSION_IMEI"));
            }
        }
    }

    /**
     * Download setup happens in the main and ":v" processes, while the update service starts only
     * in the main one.
     */
    private void initDownload(Application application, boolean mainProcess) {
        DownloadManager.init(application, sHotpatchVersion);
        ActionRegistry.ensureActionNames(application);
        if (mainProcess) {
            initUpdateService(application);
        }
    }

    /**
     * Everything runs as one task on the IO executor at background priority; exceptions from
     * download directory cleanup are caught so they cannot end the task.
     */
    private void initOther(final RequestBuilder requestBuilder, final Application application) {
        runOnIOThread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                UuidStore.getUuid(application);
                sApplicationHelper.initReporter();
                // 初始化push;
                initPushService(requestBuilder, application);
                // report patch effect
                reportHotPatchEffect();
                if (sApplicationHelper.shouldInitNative()) {
                    try {
                        DownloadDirCleaner.clearDownloadDirs(application);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The reporter host is the IP host when host status is 2, otherwise the fixed domain on the
     * live TV ROM, otherwise the normal host. The start event id is narrowed to short, so a value
     * such as 40000 becomes -25536; debug builds pass 5000L as the first config value where other
     * builds pass 0L.
     */
    private void initGen(final RequestBuilder requestBuilder, Application application) {
        HttpManager.getInstance().init(application);
        HttpManager.getInstance().setErrorCodes(sApplicationHelper.getIntConfig());
        String reporterHost = requestBuilder.getHostStatus() == 2
                ? requestBuilder.getIpHost() : (RomUtils.isLiveTvOs() ? "atvapi.com" : requestBuilder.getHost());
        EventReporterConfig ecs = new EventReporterConfig(
                sIsDebug ? 5000L : 0L,
                sApplicationHelper.getReportPage(),
                sHotpatchVersion,
                !sApplicationHelper.isImeiPermitted(),
                requestBuilder.isUseKeyHost(),
                reporterHost,
                (short) sApplicationHelper.getStartEventId(),
                sApplicationHelper.isHttpDebug()
        );
        String[] allHosts = sApplicationHelper.getReporterHosts();
        // Any non-empty hosts array is read as {host, port}, with the port parsed from element 1.
        if (allHosts.length > 0) {
            EventReporter.getInstance().setAllReporterHost(allHosts[0], Integer.parseInt(allHosts[1]));
        }
        // Generalness receives the request builder and reporter config; the executors and main
        // handler used by the static helpers below come from it.
        Generalness.getInstance().init4(application, requestBuilder, ecs, null);
    }

    /**
     * A success flag left by the hot-patch code is reported once with result code 2 and then
     * cleared, so later starts do not report it again.
     */
    private void reportHotPatchEffect() {
        if (HotPatchManager.getSpHotPatch().getBoolean("SP_HOTPATCH_IS_SUCCESS")) {
            HotPatchManager.reportResult(2);
            HotPatchManager.getSpHotPatch().setBoolean("SP_HOTPATCH_IS_SUCCESS", false);
        }
    }

    /**
     * UI monitoring starts only in debug builds and is stopped again in onTerminate.
     */
    private void initDebugService(Application application) {
        if (sIsDebug) {
            UiMonitor.init(application).getContext();
        }
    }

    private void initUpdateService(Application application) {
        if (sApplicationHelper.isUpdateEnabled()) {
            VersionManager.getInstance().init(application);
        }
    }

    /**
     * Push is skipped when the helper has no handler or the meta-data value under the key produced
     * by StringCodec.decode is empty. Host status comes from HttpManager.getRetryCount: 2 selects
     * the IP host, and the "ro.mos.host" system property replaces the host when key hosts are in
     * use. The push host is the meta-data prefix, a dot and that host, e.g. "p" and "example.com"
     * give "p.example.com"; status 1 marks push as offline.
     */
    private void initPushService(RequestBuilder requestBuilder, Application application) {
        if (sApplicationHelper.getPushHandler() == null) {
            return;
        }
        String pushHost = MetaDataUtils.getMetaDataString(application,
                StringCodec.decode(false, "4ApTqO5YPJs22ibnXTYHIw==", 48), "");
        if (TextUtils.isEmpty(pushHost)) {
            return;
        }
        int hostStatus = HttpManager.getInstance().getRetryCount();
        String host = hostStatus == 2 ? requestBuilder.getIpHost() : requestBuilder.getHost();
        String osHost = SystemPropertyUtils.getSystemPropertyOrDefault("ro.mos.host", (String) null);
        String h = requestBuilder.isUseKeyHost() && !TextUtils.isEmpty(osHost) ? osHost : host;
        pushHost = new StringBuilder(pushHost).append(".").append(h).toString();
        mPushBuilder = new PushBuilder()
                .setPushHost(pushHost)
                .setPushId(MetaDataUtils.getMetaData(application, "PUSH_ID", 0))
                .setPushMsgHandler(sApplicationHelper.getPushHandler())
                .setOffline(hostStatus == 1);
        // The same builder is sent again on every activity resume.
        PushManager.getInstance().send(application, mPushBuilder);
    }

    @Override
    public void onTerminate() {
        if (sIsDebug) {
            UiMonitor.stop();
        }
        super.onTerminate();
    }

    /**
     * 运行在UiThread
     *
     * @param runnable
     */
    public static void runOnUiThread(Runnable runnable) {
        // The static run helpers below delegate to executors and the main handler owned by
        // Generalness, chosen per kind of work.
        getHandler().post(runnable);
    }

    /**
     * 运行在网络线程池(不阻塞)
     *
     * @param runnable
     */
    public static Future<?> runOnCacheThread(Runnable runnable) {
        return getCacheThreadPool().submit(runnable);
    }

    /**
     * 运行在IO线程池
     *
     * @param runnable
     */
    public static Future<?> runOnIOThread(Runnable runnable) {
        return getIOThreadPool().submit(runnable);
    }

    /**
     * 运行在单线程池(有序不阻塞)
     *
     * @param runnable
     */
    public static Future<?> runOnSingleThread(Runnable runnable) {
        return getSingleThreadPool().submit(runnable);
    }

    /**
     * 运行在UiThread的延时操作
     *
     * @param runnable
     * @param delayMillis
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }

    /**
     * IO线程池
     *
     * @return
     */
    public static ExecutorService getIOThreadPool() {
        return Generalness.getInstance().getTaskExecutor();
    }

    /**
     * 网络线程池(不阻塞)
     *
     * @return
     */
    public static ExecutorService getCacheThreadPool() {
        return Generalness.getInstance().getHttpExecutor();
    }

    /**
     * 单线程池(有序不阻塞)
     *
     * @return
     */
    public static ExecutorService getSingleThreadPool() {
        return Generalness.getInstance().getSecondaryExecutor();
    }

    /**
     * 在UIThread的Handler
     *
     * @return
     */
    public static Handler getHandler() {
        return Generalness.getInstance().getMainHandler();
    }

    /**
     * 全局context
     *
     * @return
     */
    public static Application getContext() {
        // Falls back to BaseApplication's context when this class has not been attached.
        return sApplication == null ? BaseApplication.getAppContext() : sApplication;
    }


    public static BaseApplicationLike getInstance() {
        return sInstance;
    }

    /**
     * Without an instance the work goes to BaseApplication; otherwise null entries are skipped,
     * activities already finishing are left alone, and the list is emptied afterwards.
     */
    public static synchronized void clearActivities() {
        if (sInstance == null) {
            BaseApplication.finishActivities();
        } else {
            for (Activity activity : sActivities) {
                if (activity == null) {
                    continue;
                }
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            sActivities.clear();
        }
    }

    public static synchronized SpHelper getSpBase() {
        // Opens the "SP_BASE" store with mode 0 (Context.MODE_PRIVATE) through the shared loader.
        return getSpMangager().getSpHelper(getContext(), SP_BASE, 0, false);
    }

    public static synchronized StorageHelper getSpMangager() {
        return AppUtils.getSharedLoader(getContext());
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.info(TAG, "onLowMemory.........");
    }

    //生命周期回调
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.info(TAG, activity.getLocalClassName() + " : onActivityCreated()");
        if (mIsFirst) {
            mIsFirst = false;
            // Runs once per process, on the HTTP executor at foreground priority, calling
            // handleXklRsp with a null result.
            runOnCacheThread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
                    HttpManager.getInstance().handleXklRsp((RequestResult) null);
                }
            });
        }
        mCanReportPage = true;
        sActivities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.info(TAG, activity.getLocalClassName() + " : onActivityStarted");
        // Paired with the decrement in onActivityStopped to tell foreground from background.
        mForegroundCount++;
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        Logger.info(TAG, activity.getLocalClassName() + " : onActivityResumed");
        // All resume work runs on the single-thread executor: it records the current activity,
        // reports the page once per created activity, offers the forced hot-patch dialog (which
        // moves itself to the main thread) and resends push.
        runOnSingleThread(new Runnable() {
            @Override
            public void run() {
                currAty = new WeakReference<>(activity);
                if (mCanReportPage) {
                    mCanReportPage = false;
                    reportPage(activity);
                }
                showHotPatchDialog(HotPatchManager.forceHotPatch, currAty.get());
                PushManager.getInstance().send(getContext(), mPushBuilder);
            }
        });
    }

    /**
     * The report is written into the activity title as page name, "*", then the JSON of the report
     * params, e.g. page "home" with {"id":1} gives "home*{\"id\":1}". A blacklist error or
     * blacklist hit returns early without touching the title.
     */
    private void reportPage(@NonNull Activity activity) {
        try {
            sIsReportPage = canReportPage(activity);
        } catch (Exception e) {
            return;
        }
        if (!sIsReportPage) {
            return;
        }
        if (!(activity instanceof BaseActivity)) {
            // For an activity not extending BaseActivity the exception is thrown on the main
            // thread, not in this background task.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    throw new ClassCastException("This Activity is not extends com.lordara.base.app.BaseActivity.");
                }
            });
        }
        BaseActivity baseActivity = (BaseActivity) activity;
        String pageName = baseActivity.getPageName();
        StringBuilder titleBuilder = new StringBuilder(TextUtils.isEmpty(pageName) ? "" : pageName);
        Map<String, Object> params = baseActivity.getReportParams();
        String paramsString = "";
        try {
            // If serialising fails the params part stays empty, giving a title such as "home*".
            paramsString = EventReporter.GSON.toJson(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.setTitle(titleBuilder.append("*").append(paramsString).toString());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.info(TAG, activity.getLocalClassName() + " : onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.info(TAG, activity.getLocalClassName() + " : onActivityStopped");
        mForegroundCount--;
        Logger.info(TAG, "mForegroundCount : " + mForegroundCount);
        // Reaching zero means no started activity remains; the reporter is cleared and a
        // background warning logged.
        if (mForegroundCount <= 0) {
            mForegroundCount = 0;
            EventReporter.getInstance().clear();
            Logger.warn(TAG, "app is background!");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.info(TAG, activity.getLocalClassName() + " : onActivitySaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.info(TAG, activity.getLocalClassName() + " : onActivityDestroyed()");
        // Keeps sActivities in step with live activities so clearActivities finishes only those
        // not yet destroyed.
        sActivities.remove(activity);
    }

    /**
     * 显示强制更新的dialog
     */
    public final void showHotPatchDialog(boolean isForce, final Activity activity) {
        // Does nothing unless the patch is forced; the dialog is always shown from the main
        // thread, directly when already on it.
        if (!isForce) {
            return;
        }
        final Runnable showDialogRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.debug("HotPatchManager_Tinker", "It's force hotpatch, then it will show force hotpatch dialog!");
                sApplicationHelper.showForceDialog(activity);
            }
        };
        if (ThreadUtils.isMainThread()) {
            showDialogRunnable.run();
        } else {
            runOnUiThread(showDialogRunnable);
        }
    }

    public static boolean isDebug() {
        // Until the Application is stored, the answer comes from BaseApplication.
        return sApplication == null ? BaseApplication.isDebug() : sIsDebug;
    }

    public static boolean isForeground() {
        // Until the instance is set, foreground state comes from BaseApplication; afterwards it is
        // the started-activity count.
        return sInstance == null ? BaseApplication.isForeground() : mForegroundCount > 0;
    }

    public static ApplicationHelper getApplicationHelper() {
        return sApplicationHelper == null ? BaseApplication.getApplicationHelper() : sApplicationHelper;
    }

    public static boolean isReportPage() {
        return sInstance == null ? isReportPage() : sIsReportPage;
    }

    /**
     * 当前页面是否可以上报pagename
     *
     * @param activity
     * @return
     */
    private boolean canReportPage(Activity activity) {
        // isInstance also matches subclasses of blacklisted classes, and the first hit stops the
        // loop.
        Class[] blacklist = sApplicationHelper.getReportPageBlacklist();
        if (blacklist != null && blacklist.length > 0) {
            // 只要黑名单有一条命中，就不上报当前页面pagename
            for (Class aClass : blacklist) {
                if (aClass.isInstance(activity)) {
                    Logger.warn(TAG, "It can not report this page when it is " + aClass.getSimpleName() + " in the report page black list");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 改变host状态并重启应用
     *
     * @param statusCode 新的host状态
     */
    public static void changeHostStatus(final int statusCode) {
        // The kill broadcast and helper notification happen at once; on the IO executor the new
        // status becomes HttpManager's max retry, then after a one-second pause the process is
        // killed and relaunched.
        VersionManager.getInstance().sendKillBroadcast();
        BaseApplication.getApplicationHelper().onHotpatchCode(statusCode);
        runOnIOThread(new Runnable() {
            @Override
            public void run() {
                // HttpManager内最大重试次数改变
                HttpManager.getInstance().setMaxRetry(statusCode);
                SystemClock.sleep(1000);
                killCurrProcess(true);
            }
        });
    }

    public static void killCurrProcess(boolean restart) {
        // Activities are finished and the reporter notified before the relaunch alarm is set and
        // this process is killed.
        clearActivities();
        EventReporter.getInstance().onKillProcess();
        if (restart) {
            restartApp();
        }
        Process.killProcess(Process.myPid());
    }

    private static void restartApp() {
        Context context = getContext();
        String packageName = context.getPackageName();
        // The relaunch intent uses the action "<package>.RESTART" and is limited to this package,
        // e.g. "com.example.RESTART".
        Intent launchIntent = new Intent(packageName + ".RESTART");
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.setPackage(packageName);
        PendingIntent restartIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (mgr != null) {
            // The alarm fires one second after the current wall-clock time.
            mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
        }
    }

    public static String getHotpatchVersion() {
        return sHotpatchVersion;
    }

    /**
     * A null or empty result means no hot patch is installed or used as app id.
     */
    public abstract String initHotPatch();

    /**
     * Must return a non-null helper, since init dereferences it straight away.
     */
    public abstract ApplicationHelper initApplicationListener();

    /**
     * Empty by default; init calls it last in the main process only.
     */
    protected void runOnce() {

    }

}
