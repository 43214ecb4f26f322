/*
 * Requests the programme guide for one channel and date, always at page 0, and stores the result
 * in the EPG manager under that channel and date. A failed request stores null under the same key,
 * so the manager receives an outcome either way.
 */
package com.gartera.presenter;

import com.gartera.bean.response.EpgData;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.data.epg.EpgManager;
import com.gartera.request.ChannelRequest;

public class EpgPresenter extends BasePresenter {

    private int channelId;
    private int page;
    private String date;

    public EpgPresenter(int channelId, String date){
        this.channelId = channelId;
        this.page = 0;
        this.date = date;
    }

    public void loadEpg(){
        String epgRequestId = ChannelRequest.getInstance().getEpgList(channelId, date, page, this);
        addTaskId(epgRequestId);
    }

    @Override
    public void onTaskSuccess(String taskId, LicListenerResponse response) {
        // The payload is read with getAesObject, not getDataObject as in the URL and recharge
        // presenters.
        EpgData data = response.getAesObject(EpgData.class);
        EpgManager.getInstance().saveVodEpg(channelId, date, data);
    }

    @Override
    public void onTaskError(String taskId, int errorCode, LicListenerResponse errorResponse) {
        EpgManager.getInstance().saveVodEpg(channelId, date, (EpgData) null);
    }

}
