/*
 * Loads a page of viewing history and deletes selected entries for a weakly held HistoryCallback,
 * matching replies against the two stored task ids. Unlike the list request, a delete raises the
 * busy flag before it is sent. Each reply of either kind lowers the flag while the callback is
 * still there. Success delivers the history through onHistoryLoaded or confirms deletion with
 * onItemsDeleted. Failure calls onLoading for the list and onEmpty for a delete.
 */
package com.gartera.i.request;

import com.gartera.bean.response.CollectionHistoryResponse;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.callback.HistoryContract;
import com.gartera.presenter.BasePresenter;
import com.gartera.request.VodRequest;
import com.gartera.sdk.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HistoryPresenter extends BasePresenter {

    private WeakReference<HistoryContract.HistoryCallback> callback = null;
    private String requestId,deleteRequestId;

    public HistoryPresenter(HistoryContract.HistoryCallback callback) {
        this.callback = new WeakReference<>(callback);
    }

    public void requestHistory(int pageSize) {
        requestId = VodRequest.getInstance().getHistoryList(pageSize, this);
        addTaskId(requestId);
    }

    public void deleteHistory(int[] ids) {
        // A null or empty id array sends no request and reports please_select_video_delete through
        // onIdsLoaded.
        if(ids != null && ids.length > 0){
            if (callback.get() != null) {
                callback.get().onFlagChanged(true);
            }
            deleteRequestId = VodRequest.getInstance().deleteHistory(ids, this);
            addTaskId(deleteRequestId);
        }else{
            List<Integer> errors = new ArrayList<>();
            errors.add(R.string.please_select_video_delete);
            callback.get().onIdsLoaded(errors);
        }
    }


    @Override
    public void onTaskSuccess(String taskId, LicListenerResponse response) {
        if (taskId.equals(requestId)) {
            // The reply is read with getAesObject before the callback check, so it is parsed even
            // when no view remains.
            CollectionHistoryResponse data = response.getAesObject(CollectionHistoryResponse.class);
            if (callback.get() != null) {
                callback.get().onFlagChanged(false);
                callback.get().onHistoryLoaded(data);
            }
        } else if (taskId.equals(deleteRequestId)) {
            if (callback.get() != null) {
                callback.get().onFlagChanged(false);
                callback.get().onItemsDeleted();
            }
        }
    }

    @Override
    public void onTaskError(String taskId, int rspCode, LicListenerResponse response) {
        if (taskId.equals(requestId)){
            if (callback.get() != null) {
                callback.get().onFlagChanged(false);
                callback.get().onLoading();
            }
        }else if (taskId.equals(deleteRequestId)){
            if (callback.get() != null) {
                callback.get().onFlagChanged(false);
                callback.get().onEmpty();
            }
        }


    }
}
