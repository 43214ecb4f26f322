/*
 * Keeps the session's AES key and IV fresh by polling the server from a task that reschedules
 * itself on the main-thread scheduler. start posts the first run at once. Each run asks for a
 * token check only when this app's package owns the top task and the session is ready; otherwise
 * it waits 60 seconds. Every response schedules the next run 60 seconds later. A success stores
 * the new key and IV, and error codes 401, 412 or 100410 open the not-authorized screen. stop
 * removes the pending run.
 */
package com.gartera.manager;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.lordara.base.utils.MainThreadScheduler;
import com.gartera.Session;
import com.gartera.bean.data.AesData;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.request.CommonRequest;
import com.gartera.request.ResponseCallback;
import com.gartera.util.intent.IntentUtil;
import com.gartera.util2.GarteraLogger;

import java.util.List;

public class CheckTokenManager extends MainThreadScheduler.ActiveRunnable implements ResponseCallback {
    private Context context;
    private boolean isRequest = false;

    public CheckTokenManager(Context context) {
        this.context = context;
    }

    public void start() {
        postNext(0);
    }

    public void stop() {
        removeCallbacks();
    }

    private void removeCallbacks() {
        MainThreadScheduler.getInstance().removeTask(this);
    }

    /**
     * 准备下一次检测Token的时机
     */
    private void postNext(int delay) {
        // Cancels any pending run first, then schedules this task after the given delay in
        // milliseconds; start passes 0.
        removeCallbacks();
        MainThreadScheduler.getInstance().postTask(this, delay);
    }

    @Override
    protected void onActive() {
        if (isRequest) {
            isRequest = false;
            CommonRequest.getInstance().checkToken(this);
        } else {
            boolean isApplicationBroughtToBackground = isApplicationBroughtToBackground(context, context.getPackageName());
            boolean isLogin = Session.getInstance().isReady();
            logInfo("isTop：" + isApplicationBroughtToBackground + "\tisLogin:" + isLogin);
            // Despite its name, the helper returns true when this package is in the foreground.
            // When a check is sent, the next run is scheduled from onResponse, not here.
            if (isApplicationBroughtToBackground && isLogin) {
                CommonRequest.getInstance().checkToken(this);
            } else {
                postNext(60 * 1000);
            }
        }
    }

    @Override
    public void onResponse(LicListenerResponse response) {
        if (response.isSuccess()) {
            onSuccess(response.getTask(), response);
        } else {
            onHttpError(response.getTask(), response.getCode(), response);
        }
        // Runs after both outcomes, so polling keeps a 60-second spacing after errors too.
        postNext(60 * 1000);
    }

    private void onSuccess(String task, LicListenerResponse response) {
        logInfo("onSuccess");
        AesData aesData = response.getDataObject(AesData.class);
        Session.getInstance().setAesKey(aesData.getKey());
        Session.getInstance().setAesIv(aesData.getIv());
    }

    private void onHttpError(String task, int errCode, LicListenerResponse response) {
        logInfo("onHttpError:" + errCode);
        // These three codes send the user to the not-authorized screen. Any other error is only
        // logged.
        if (errCode == 401 || errCode == 412 || errCode == 100410) {
            IntentUtil.gotoNotAuthorized(context, errCode);
        }
    }

    private boolean isApplicationBroughtToBackground(Context context, String packageName) {
        ComponentName topActivity = getTopComponent(context);
        if (topActivity != null) {
            if (packageName.equals(topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private ComponentName getTopComponent(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is inspected. An empty result gives null, and the foreground
        // check then reports false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            return topActivity;
        }
        return null;
    }

    private void logInfo(String msg) {
        GarteraLogger.info("CheckTokenManager", msg + "");
    }
}
