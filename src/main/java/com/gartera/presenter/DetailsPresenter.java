/*
 * Loads a VOD item's details and sends each finished request to the view by matching the
 * response's task ID against the IDs it holds. Only loadDetails starts a request here. The other
 * task IDs are only compared in the handlers, and since equals against a null field is false, an
 * ID that was never set never matches.
 */
package com.gartera.presenter;

import com.gartera.bean.response.DetailsResponse;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.callback.DetailsContract.DetailsCallback;
import com.gartera.request.VodRequest;
import com.gartera.util2.GarteraLogger;

public class DetailsPresenter extends BasePresenter {

    private DetailsCallback detailsView;
    private String detailTaskId;
    private String episodesTaskId;
    private String commentTaskId;
    private String collectTaskId;
    private String playInfoTaskId;
    private String playUrlTaskId;

    public DetailsPresenter(DetailsCallback view) {
        this.detailsView = view;
    }

    public void loadDetails(int drmId) {
        // The returned ID is kept for dispatch in the handlers and also registered with the base
        // class, so cancelTasks can abort it.
        detailTaskId = VodRequest.getInstance().getDetails(drmId, this);
        addTaskId(detailTaskId);
    }

    @Override
    public void onTaskSuccess(String taskId, LicListenerResponse response) {
        if (taskId.equals(detailTaskId)) {//详情请求
            DetailsResponse data = response.getDataObject(DetailsResponse.class);
            if (null != detailsView)
                detailsView.onDetailsLoaded(data);
        } else if (taskId.equals(commentTaskId) || taskId.equals(collectTaskId)) {
            // Comment and collect results share one callback. The first argument tells them apart
            // (true for the comment task), and the second is true on success and false on failure.
            if (null != detailsView)
                detailsView.onFavoriteChanged(taskId.equals(commentTaskId), true);
        } else if (taskId.equals(episodesTaskId)) {
            if (null != detailsView)
                detailsView.onLoading();
        } else if (taskId.equals(playInfoTaskId)) {
            logInfo("playTask:" + response);
        } else if (taskId.equals(playUrlTaskId)) {
            logInfo("playTask:" + response);
        }
    }

    @Override
    public void onTaskError(String taskId, int code, LicListenerResponse data) {
        // A failed detail request is reported through onEpisodeSelected with the error code.
        if (taskId.equals(detailTaskId)) {
            if (null != detailsView)
                detailsView.onEpisodeSelected(code);
        } else if (taskId.equals(commentTaskId) || taskId.equals(collectTaskId)) {
            if (null != detailsView)
                detailsView.onFavoriteChanged(taskId.equals(commentTaskId), false);
        } else if (taskId.equals(episodesTaskId)) {
            if (null != detailsView)
                detailsView.onErrorCode(code);
        } else if (taskId.equals(playUrlTaskId)) {
            logInfo("playTask:" + code);
        }
    }

    private void logInfo(String message) {
        GarteraLogger.error("DetailsPresenter", message);
    }

}
