/*
 * Runs a once-a-second task on the main-thread scheduler that asks the server for its time on
 * demand. triggerSync starts the task and stopSync stops it. Each run calls CommonRequest.getTime
 * only if updating is set, no request is in flight and the network is connected. onTaskSuccess and
 * onTaskError clear both flags, and success also sets the static synced flag read through
 * isSynced.
 */
package com.gartera.manager;

import android.util.Log;

import com.lordara.base.utils.MainThreadScheduler;
import com.lordara.base.utils.NetInfoUtils;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.presenter.BasePresenter;
import com.gartera.request.CommonRequest;
import com.gartera.sdk.init.SdkManager;

//时间同步
public class TimeSyncManager extends BasePresenter {
    private static TimeSyncManager instance;
    private boolean requesting = false;
    /**
     * Must be set true through setUpdating before a request is sent; both result handlers clear
     * it, so each sync needs it set again.
     */
    private boolean updating = false;
    private SyncTask syncTask;

//############################### <同步状态> ##############################//
    private static boolean synced;
//############################### </同步状态> ##############################//

    private TimeSyncManager() {
        syncTask = new SyncTask();
    }

    public static TimeSyncManager getInstance() {
        if (instance == null) {
            instance = new TimeSyncManager();
        }
        return instance;
    }

    public void triggerSync() {
        syncTask.schedule(0);
    }

    public void stopSync() {
        syncTask.cancel();
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public static boolean isSynced() {
        return synced;
    }

    public static void setSynced(boolean synced) {
        // Static, so every caller sees the same value; this class sets it to true on success and
        // otherwise only through this setter.
        TimeSyncManager.synced = synced;
    }

    @Override
    public void onTaskSuccess(String taskTag, LicListenerResponse response) {
        //调用请求服务器时间后把isSyn置为true
        log("time sync success");
        setSynced(true);
        setRequesting(false);
        setUpdating(false);
    }

    @Override
    public void onTaskError(String taskTag, int errorCode, LicListenerResponse response) {
        log("time sync onError:" + errorCode);
        setRequesting(false);
        setUpdating(false);
    }

    private class SyncTask extends MainThreadScheduler.ActiveRunnable {
        private int counter = 0;

        @Override
        protected void onActive() {
            logStatus();

            if (!requesting && updating) {
                boolean isNetConnected = NetInfoUtils.isConnected(SdkManager.getInstance().getAppContext());   //判断网络环境
                log("net:" + isNetConnected);
                if (isNetConnected) {
                    setRequesting(true);
                    //请求服务器时间
                    String taskTag = CommonRequest.getInstance().getTime(TimeSyncManager.this);
                    addTaskId(taskTag);
                }
            }

            // The task reschedules itself after every run, so it keeps polling until stopSync.
            schedule(1_000);
        }

        // 每调用100次打印一次状态
        private void logStatus() {
            // The counter climbs from 0 to 100 before logging and resetting, so status is logged
            // once every 101 runs, about every 101 seconds.
            if (100 == counter) {
                log("isRequest:" + requesting + "\n" + "isUpdate:" + updating);
                counter = 0;
            } else {
                counter++;
            }
        }

        private void schedule(int mills) {
            // Removing the pending run first keeps only one queued, so triggerSync during a wait
            // restarts the cycle at once.
            cancel();
            MainThreadScheduler.getInstance().postTask(this, mills);
        }

        private void cancel() {
            MainThreadScheduler.getInstance().removeTask(this);
        }
    }

    private void log(String log) {
        Log.i("TimeSyncManager", "" + log);
    }
}
