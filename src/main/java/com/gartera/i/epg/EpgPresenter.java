/*
 * Supplies today's programme list for a channel to its view, taking it from EpgManager when a
 * stored week EPG exists and otherwise from the network. onDateSelected picks the source. A
 * network request records its task id against the channel so that onTaskError can tell the view
 * which channel failed. onTaskSuccess stores the answer in EpgManager under the returned id and
 * the current date string, so a later selection of that channel with the same date is served
 * locally. onRefresh cancels the requests still pending.
 */
package com.gartera.i.epg;

import com.gartera.bean.response.EpgData;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.epg.EpgCallbacks;
import com.gartera.config.PlayConfig;
import com.gartera.data.epg.EpgManager;
import com.gartera.presenter.BasePresenter;
import com.gartera.request.ChannelRequest;
import com.gartera.util2.TimeUtil;

import java.util.HashMap;

/**
 * 频道节目列表Presenter
 */
public class EpgPresenter extends BasePresenter implements EpgCallbacks.DateSelectListener {
    /**
     * Task id to channel id for network requests; it is read only when a request fails.
     */
    private HashMap<String, Integer> requestChannelByTaskId;
    private EpgCallbacks.ProgramsListener view;

    public EpgPresenter(EpgCallbacks.ProgramsListener view) {
        this.view = view;
        requestChannelByTaskId = new HashMap<>();
    }

    @Override
    public void onDateSelected(final int channelId) {
        EpgManager epgManager = EpgManager.getInstance();
        String date = TimeUtil.currentDateString();
        // The local lookup key is the channel plus the current date string.
        if (epgManager.hasWeekEpg(channelId, date)) {
            epgManager.loadWeekEpg(channelId, date, new EpgManager.EpgCallback() {
                @Override
                public void onLoaded(EpgData epgData) {
                    if (null != view) view.onProgramsLoaded(epgData.getId(), epgData.getPrograms());
                }
            });
        } else {
            // The request asks for the configured number of time-shift days, and its id is
            // registered with the base class so onRefresh can cancel it.
            String epgListId = ChannelRequest.getInstance().getEpgList(channelId,
                    PlayConfig.getInstance().getTimeShiftDay(), this);
            addTaskId(epgListId);
            requestChannelByTaskId.put(epgListId, channelId);
        }
    }

    @Override
    public void onRefresh() {
        cancelTasks();
    }

    @Override
    public void onTaskSuccess(String taskId, LicListenerResponse response) {
        EpgData data = response.getAesObject(EpgData.class);
        EpgManager.getInstance().saveWeekEpg(data.getId(), TimeUtil.currentDateString(), data);
        if (view != null) {
            view.onProgramsLoaded(data.getId(), data.getPrograms());
        }
    }

    @Override
    public void onTaskError(String taskId, int rspCode, LicListenerResponse response) {
        if (view != null) {
            view.onProgramsFailed(requestChannelByTaskId.get(taskId));
        }
    }
}
