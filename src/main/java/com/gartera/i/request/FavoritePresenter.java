/*
 * Loads a page of the user's favourites and deletes selected ones, reporting to a weakly held
 * CollectionCallback. requestFavorites and deleteFavorites store their task ids, and the reply
 * handlers compare incoming ids with them. A list reply is read with getAesObject, logged, and
 * passed to onHistoryLoaded after the busy flag is lowered; a failed list request lowers the flag
 * and calls onLoading. A successful deletion calls onItemsDeleted and a failed one calls onEmpty,
 * and neither touches the flag.
 */
package com.gartera.i.request;

import android.util.Log;

import com.gartera.bean.response.CollectionHistoryResponse;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.callback.CollectionContract;
import com.gartera.presenter.BasePresenter;
import com.gartera.request.VodRequest;
import com.gartera.sdk.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FavoritePresenter extends BasePresenter{
    private WeakReference<CollectionContract.CollectionCallback> callback=null;
    private String requestId,deleteRequestId;

    public FavoritePresenter(CollectionContract.CollectionCallback callback) {
        this.callback = new WeakReference<>(callback);
    }

    /*
    * 请求收藏
    * */
    public void requestFavorites(int pageSize) {
        // The busy flag is not raised here, although both list replies lower it.
        requestId = VodRequest.getInstance().getCollectionList(pageSize, this);
        addTaskId(requestId);
    }

    /*
    * 取消收藏
    * */
    public void deleteFavorites(int[] ids) {
        // A null or empty selection sends nothing and reports the single
        // please_select_video_delete error instead.
        if (ids != null && ids.length > 0) {
            deleteRequestId = VodRequest.getInstance().deleteCollection(ids, this);
            addTaskId(deleteRequestId);
        } else {
            List<Integer> errors = new ArrayList<>();
            errors.add(R.string.please_select_video_delete);
            callback.get().onIdsLoaded(errors);
        }
    }

    @Override
    public void onTaskSuccess(String taskId, LicListenerResponse response) {
        if (taskId.equals(requestId)) {
            // 收藏页面数据
            CollectionHistoryResponse his = response.getAesObject(CollectionHistoryResponse.class);
            Log.i("favorite", "-----onSuccess-----response:" + his);
            if (callback.get() != null) {
                callback.get().onFlagChanged(false);
                callback.get().onHistoryLoaded(his);
            }
        } else if (taskId.equals(deleteRequestId)) {
            // 删除收藏成功
            if (callback.get() != null) {
                callback.get().onItemsDeleted();
            }
        }
    }

    @Override
    public void onTaskError(String taskId, int rspCode, LicListenerResponse response) {
        if (taskId.equals(requestId)) {
            // 数据获取失败
            if (callback.get() != null) {
                callback.get().onFlagChanged(false);
                callback.get().onLoading();
            }
        } else if (taskId.equals(deleteRequestId)) {
            // 删除收藏失败
            if (callback.get() != null) {
                callback.get().onEmpty();
            }
        }
    }

}
