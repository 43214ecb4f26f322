/*
 * Requests the play URL for one channel and hands the result to the play URL manager. A failure is
 * reported to the same manager for that channel id, so it learns of both outcomes.
 */
package com.gartera.presenter;

import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.TvUrlResponse;
import com.gartera.data.epg.PlayUrlManager;
import com.gartera.request.ChannelRequest;

public class TvUrlPresenter extends BasePresenter {

    private int channelId;

    public TvUrlPresenter(int channelId){
        this.channelId = channelId;
    }

    public void loadTvUrl(){
        String urlRequestId = ChannelRequest.getInstance().getChannelUrl(channelId, this);
        addTaskId(urlRequestId);
    }

    @Override
    public void onTaskSuccess(String taskId, LicListenerResponse response) {
        // Whatever getDataObject returns is saved under the channel id given at construction.
        TvUrlResponse urlResponse = response.getDataObject(TvUrlResponse.class);
        PlayUrlManager.getInstance().saveUrl(channelId, urlResponse);
    }

    @Override
    public void onTaskError(String taskId, int errorCode, LicListenerResponse errorResponse) {
        PlayUrlManager.getInstance().onUrlRequestError(channelId);
    }

}
