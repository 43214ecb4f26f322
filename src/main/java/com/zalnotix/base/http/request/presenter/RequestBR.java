/*
 * Relays two kinds of state between processes of the same app through broadcasts scoped by package
 * name: host status changes and key responses. RequestManager creates one instance, which
 * registers itself for both actions when constructed. sendHostStatus and sendKeyRsp broadcast, and
 * onReceive routes each incoming action to its handler. Host status is copied into the manager in
 * every process, but only the main process writes it to the cache. A key response is queued under
 * its request id; once that id's request flag turns true, it wakes the thread waiting on that id's
 * lock, and pending requests are then processed.
 */
package com.zalnotix.base.http.request.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.lordara.base.debug.logger.Logger;
import com.lordara.base.utils.DictionaryUtils;
import com.lordara.base.utils.Md5Util;
import com.lordara.base.utils.ProcessUtils;
import com.zalnotix.base.http.HttpManager;
import com.zalnotix.base.http.R;
import com.zalnotix.base.http.cache.CacheProvider;
import com.zalnotix.base.http.request.client.HttpClientManager;
import com.zalnotix.base.http.xkl.XKLFacade;
import com.zalnotix.base.http.xkl.XKLRsp;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 处理广播
 */

public class RequestBR extends BroadcastReceiver {

    private Context context;
    private Intent offlineIntent, klIntent;
    private RequestManager requestManager;

    /**
     * The manager's app context must already be set, because both action strings and the
     * registration need it; the two intents are built before buildFilter reads their actions.
     */
    public RequestBR(RequestManager requestManager) {
        this.requestManager = requestManager;
        context = requestManager.getAppContext();
        offlineIntent = createBroadcastIntent(context, R.string.zalnotix_http_broffline);
        klIntent = createBroadcastIntent(context, R.string.zalnotix_http_brkl);
        context.registerReceiver(this, buildFilter());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String pkg = context.getPackageName();
        Logger.debug("RequestBR", "action : " + action + " pkg : " + pkg);
        // Actions are matched against the stored intents' actions; any other action is ignored.
        if (TextUtils.equals(action, offlineIntent.getAction())) {
            handleHostStatus(context,intent, pkg);
        } else if (TextUtils.equals(action, klIntent.getAction())) { //收到v3秘钥请求返回后，执行解析流程
            runKeyRetrieval(intent);
        }
    }

    /**
     * Reuses the one stored intent, so each call overwrites the previous KL extra before
     * broadcasting; every receiver registered for this action gets it, this one included.
     */
    void sendKeyRsp(@Nullable final XKLRsp rsp) {
        if (null != klIntent) {
            klIntent.putExtra("KL", rsp);
            context.sendBroadcast(klIntent);
        }
    }

    /**
     * Work runs off the main thread on the shared client executor; the response's kId is the
     * request id that keys every per-request lookup below.
     */
    private void runKeyRetrieval(Intent intent) {
        final XKLRsp rsp = intent.getParcelableExtra("KL");
        HttpClientManager.getExecutor().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
                        String requestId = rsp.kId;
                        CopyOnWriteArrayList<XKLRsp> rspKs = requestManager.getKlRsps(requestId);
                        XKLFacade.addRsp(rspKs, rsp);

                        // Polls every 500 ms until the request flag for this id becomes true,
                        // while the response stays queued in its list.
                        Boolean hold = HttpManager.getInstance().getRequestFlags(requestId).get(requestId);
                        while (!hold) {
                            SystemClock.sleep(500);
                            hold = HttpManager.getInstance().getRequestFlags(requestId).get(requestId);
                        }

                        Logger.debug("HttpRequest", "Get the new v3 key , now parser first fail http rsp!");
                        // Locks the same per-id object a waiting thread holds, which notify
                        // requires; notify wakes a single waiter.
                        synchronized (HttpManager.getInstance().getExtras(requestId).get(requestId)) {
                            HttpManager.getInstance().getExtras(requestId).get(requestId).notify();
                        }

                        XKLFacade.processResults(requestId, requestManager.getRequests());
                        // The status flag for the id is reset only after the pending requests have
                        // been processed.
                        HttpManager.getInstance().getStatusFlags(requestId).put(requestId, false);
                    }
                }
        );
    }

    void sendHostStatus(int hostStatus) {
        if (null != offlineIntent) {
            offlineIntent.putExtra("HOST_STATUS", hostStatus);
            context.sendBroadcast(offlineIntent);
        }
    }

    private void handleHostStatus(Context context, Intent intent, String packageName) {
        // A missing extra reads as 0.
        int status = intent.getIntExtra("HOST_STATUS", 0);
        requestManager.setHostStatus(status);
        // On Android the main process is named after the package by default, so only that process
        // persists the status and other processes just update memory.
        if (TextUtils.equals(packageName, ProcessUtils.getCurrentProcessName(context.getApplicationContext()))) {
            CacheProvider.getHttpCache().putInt("HostStatusKeyPattern", requestManager.getHostStatus());
        }
    }

    @NonNull
    private IntentFilter buildFilter() {
        return buildFilter(klIntent, offlineIntent);
    }

    @NonNull
    private Intent createBroadcastIntent(Context context, @StringRes int actionId) {
        // The action ends with an underscore and the package name, so label L in app p gives L_p
        // and apps using this library don't receive each other's broadcasts.
        String action = DictionaryUtils.getDictionaryLabel(false, context.getString(actionId), 16);
        return new Intent(action + "_" + context.getPackageName());
    }

    @NonNull
    private IntentFilter buildFilter(Intent... intents) {
        IntentFilter filter = new IntentFilter();
        for (Intent intent : intents) {
            filter.addAction(intent.getAction());
        }
        return filter;
    }

    /**
     * Needs at least 4 characters or substring throws. For length 10: head [0,4), tail [6,10), and
     * add = 5 gives middle [3,7); these 12 characters are digested and the digest's last 5
     * characters are appended, so the result is 5 longer.
     */
    public static String appendChecksum(String params) {
        //取首4位、末4位与中间4位做摘要，追加摘要的末5位
        int len = params.length();
        int add = len / 2;
        String digest = Md5Util.digestString(params.substring(0, 4) + params.substring(len - 4) + params.substring(add - 2, add + 2));
        return params + digest.substring(digest.length() - 5);
    }
}
