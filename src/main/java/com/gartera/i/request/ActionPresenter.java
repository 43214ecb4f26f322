/*
 * Sends two kinds of collection requests, deleteCollection through requestFirst and collectVideo
 * through requestSecond, and routes each reply to a weakly held SelectionCallback. Replies are
 * matched by task id. Success of the first calls onClear and success of the second calls
 * onSelectAll. Failures pass the response code to onRemove or onMove. A reply whose id matches
 * neither stored id, such as one from an earlier call since replaced, is ignored.
 */
package com.gartera.i.request;

import com.gartera.bean.response.LicListenerResponse;
import com.gartera.callback.SelectionContract;
import com.gartera.presenter.BasePresenter;
import com.gartera.request.VodRequest;

import java.lang.ref.WeakReference;

public class ActionPresenter extends BasePresenter {
    private WeakReference<SelectionContract.SelectionCallback> callback = null;
    /**
     * Only the latest id of each kind is kept.
     */
    private String requestId, secondaryRequestId;

    public ActionPresenter(SelectionContract.SelectionCallback callback) {
        this.callback = new WeakReference<>(callback);
    }

    public void requestFirst(int flag) {
        requestId = VodRequest.getInstance().deleteCollection(flag, this);
        addTaskId(requestId);
    }

    public void requestSecond(int indentifiction) {
        secondaryRequestId = VodRequest.getInstance().collectVideo(indentifiction, this);
        addTaskId(secondaryRequestId);
    }

    @Override
    public void onTaskSuccess(String taskId, LicListenerResponse response) {
        SelectionContract.SelectionCallback backCallback = callback.get();
        if (taskId.equals(requestId)) {
            if (null != backCallback) {
                backCallback.onClear();
            }
        } else if (taskId.equals(secondaryRequestId)) {
            if (null != backCallback) {
                backCallback.onSelectAll();
            }
        }
    }

    @Override
    public void onTaskError(String taskId, int responseCode, LicListenerResponse response) {
        SelectionContract.SelectionCallback backCallback = callback.get();
        if (taskId.equals(requestId)) {
            if (null != backCallback) {
                backCallback.onRemove(responseCode);
            }
        } else if (taskId.equals(secondaryRequestId)) {
            if (null != backCallback) {
                backCallback.onMove(responseCode);
            }
        }
    }
}
