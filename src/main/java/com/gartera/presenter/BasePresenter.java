/*
 * Shared base for presenters that receive network responses. onResponse sorts each response into
 * success, session expiry or error, and subclasses supply the success and error handlers. It also
 * records request task IDs, so a subclass can cancel all of its pending requests through
 * HttpManager in one call.
 */
package com.gartera.presenter;

import android.text.TextUtils;

import com.gartera.bean.response.LicListenerResponse;
import com.gartera.request.ResponseCallback;
import com.gartera.sdk.init.SdkManager;
import com.gartera.util.intent.IntentUtil;
import com.gartera.util2.ErrorMessages;
import com.zalnotix.base.http.HttpManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePresenter implements ResponseCallback {

    private List<String> taskIds;

    @Override
    public void onResponse(LicListenerResponse data) {
        if (data.isSuccess()) {
            onTaskSuccess(data.getTask(), data);
        } else {
            // Code 100410 never reaches onTaskError. The user is sent to the not-authorized screen
            // with the app context, and then the onSessionExpired hook runs.
            if (ErrorMessages.isCode100410(data.getCode())) {
                IntentUtil.gotoNotAuthorized(SdkManager.getInstance().getAppContext(), data.getCode());
                onSessionExpired();
            } else {
                onTaskError(data.getTask(), data.getCode(), data);
            }
        }
    }

    public abstract void onTaskSuccess(String task, LicListenerResponse response);

    public abstract void onTaskError(String task, int code, LicListenerResponse response);

    public void onSessionExpired() {
    }

    /**
     * Null or empty IDs are dropped. The list is created on first use and IDs stay in it after
     * cancelTasks, so a presenter that never adds an ID makes cancelTasks return at once.
     */
    public void addTaskId(String taskId) {
        if (TextUtils.isEmpty(taskId))
            return;
        if (null == taskIds)
            taskIds = new ArrayList<>();
        taskIds.add(taskId);
    }

    public void cancelTasks() {
        if (null == taskIds)
            return;
        HttpManager httpManager = HttpManager.getInstance();
        for (String taskId : taskIds)
            httpManager.cancelRequest(taskId);
    }

}
