/*
 * Sends a channel id to the server's watch history and logs whether that request succeeded or
 * failed. A failure of the request matched by listRequestId disables SyncState.
 */
package com.gartera.presenter;

import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.LiveHistory;
import com.gartera.manager.SyncState;
import com.gartera.request.ChannelRequest;
import com.gartera.util2.GarteraLogger;

public class HistoryPresenter extends BasePresenter {

    private String addRequestId;
    private String listRequestId;

    public void addToHistory(int channelId) {
        addRequestId = ChannelRequest.getInstance().addHistory(channelId, this);
        LiveHistory history = new LiveHistory();
        history.setChannelId(channelId);
    }

    @Override
    public void onTaskSuccess(String taskId, LicListenerResponse response) {
        if (taskId.equals(addRequestId)) {
            GarteraLogger.info("HistoryPresenter", "onSuccess");
        } else if (taskId.equals(listRequestId)) {
            if (response.isSuccess()) {
            }
        }
    }

    @Override
    public void onTaskError(String taskId, int errorCode, LicListenerResponse errorResponse) {
        if (taskId.equals(addRequestId)) {
            GarteraLogger.info("HistoryPresenter", "add onError");
        } else if (taskId.equals(listRequestId)) {
            // This is the only path in the class that changes shared state.
            SyncState.getInstance().setEnabled(false);
            GarteraLogger.info("HistoryPresenter", "list onError");
        }
    }

}
