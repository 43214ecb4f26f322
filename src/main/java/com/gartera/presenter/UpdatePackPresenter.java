/*
 * Requests update package information and passes either the parsed response or the error code to a
 * weakly held callback. Replies are dropped once the callback has been collected.
 */
package com.gartera.presenter;

import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.UpdatePackResponse;
import com.gartera.callback.UpdatePackCallback;
import com.gartera.request.CommonRequest;

import java.lang.ref.WeakReference;

/**
 * 检查更新包
 */

public class UpdatePackPresenter extends BasePresenter {
    private WeakReference<UpdatePackCallback> viewRef;

    public UpdatePackPresenter(UpdatePackCallback activity) {
        viewRef = new WeakReference<>(activity);
    }

    public void checkUpdate() {
        String taskId = CommonRequest.getInstance().updatePackage(this);
        addTaskId(taskId);
    }


    @Override
    public void onTaskSuccess(String taskId, LicListenerResponse bean) {
        // The body is read from the plain data field with getDataObject, not through getAesObject
        // as the VOD and channel presenters do.
        UpdatePackResponse response = bean.getDataObject(UpdatePackResponse.class);

        UpdatePackCallback listener = viewRef.get();
        if (listener != null) {
            listener.onUpdateSuccess(response);
        }
    }

    @Override
    public void onTaskError(String taskId, int code, LicListenerResponse bean) {
        UpdatePackCallback listener = viewRef.get();
        if (listener != null) {
            listener.onUpdateError(code);
        }
    }
}
