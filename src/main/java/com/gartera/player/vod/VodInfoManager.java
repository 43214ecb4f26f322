/*
 * Holds the details of the video being viewed as a process-wide singleton and passes episode
 * handling to VodSelectManager. setDetails caches the fields, hands the episode list, the details
 * id and the viewing history to the select manager, and marks the data loaded. judgePlay turns pay
 * type, purchase and package status into a VodJudgePlayEvent and records whether playback is
 * allowed, and selectEpisode depends on that flag. release reports progress, drops the cached data
 * and both singleton instances, so the next getInstance call starts from empty state.
 */
package com.gartera.player.vod;

import android.util.Log;

import com.gartera.bean.event.vod.VodJudgePlayEvent;
import com.gartera.bean.response.DetailsResponse;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.bean.EpisodeInfo;
import com.gartera.request.ResponseCallback;
import com.gartera.request.VodRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VodInfoManager {
    private static VodInfoManager manager;

    private VodInfoManager() {

    }

    public static synchronized VodInfoManager getInstance() {
        if (manager == null) {
            manager = new VodInfoManager();
        }
        return manager;
    }

    private DetailsResponse detailsResponse;
    private List<EpisodeInfo> episodes;
    private boolean free;
    private boolean movie = false;
    private String title;
    private String description;
    private float price;
    private boolean playable = false;

    private int episodeCount = 0;

    private long reportedPosition = 0;
    private long moviePosition = 0;
    private long moviePositionCopy = 0;

    private int reportedEpisode = 0;
    private boolean loaded = false;

    /**
     * Passing null only clears detailsResponse; the other cached fields keep their earlier values
     * and loaded is not reset.
     */
    public void setDetails(DetailsResponse details) {
        detailsResponse = details;
        if (details == null) {
            return;
        }
        free = details.getPayType() == 0;
        movie = details.isMovie();
        title = details.getName();
        description = details.getDescribe();
        price = details.getPrice();

        // The same list object is given to VodSelectManager, so clearing it in either class's
        // release empties it for both.
        episodes = details.getEpisodeList();
        if (episodes == null) {
            episodes = new ArrayList<>();
        }
        episodeCount = episodes.size();

        VodSelectManager selectManager = VodSelectManager.getInstance();
        selectManager.setDefinition(details.getId());

        // Episodes must be set before initHistory, which searches them by sort value to find the
        // starting index.
        selectManager.setEpisodes(episodes);
        //设置起始位置
        selectManager.initHistory(details.getHistory());

        loaded = true;
    }

    public DetailsResponse getDetails() {
        return detailsResponse;
    }

    public List<EpisodeInfo> getEpisodes() {
        return episodes;
    }

    public boolean isMovie() {
        return movie;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only event type 4097 marks the details playable. Pay type 0 always yields it. Pay type 1
     * yields it when the title is bought or the package status is 1; statuses 0 and 3 give 4099
     * and status 2 gives 4098.
     */
    public void judgePlay() {
        if (detailsResponse == null) {
            return;
        }
        VodJudgePlayEvent playEvent = null;

        switch (detailsResponse.getPayType()) {
            case 0://免费
                playEvent = new VodJudgePlayEvent(4097);
                break;
            case 1:
                if (detailsResponse.isBuy()) {
                    playEvent = new VodJudgePlayEvent(4097);
                } else {
                    logError("PackageStatus：" + detailsResponse.getPackageStatus());
                    switch (detailsResponse.getPackageStatus()) {
                        case 0:
                        case 3:
                            playEvent = new VodJudgePlayEvent(4099);
                            break;
                        case 1:
                            playEvent = new VodJudgePlayEvent(4097);
                            break;
                        case 2:
                            playEvent = new VodJudgePlayEvent(4098);
                            break;
                    }
                }
                break;
        }
        playable = playEvent != null && playEvent.getType() == 4097;

        EventBus.getDefault().post(playEvent);
    }

    /**
     * When playback has not been approved, this only runs judgePlay and returns, so the caller
     * must call again after the result to switch episodes.
     */
    public void selectEpisode(EpisodeInfo episodeInfo) {
        if (!playable) {
            judgePlay();
            return;
        }
        if (episodes == null || episodes.size() == 0) {
            return;
        }
        if (episodeInfo == null) {
            return;
        }
        // Episodes are matched by id, not by reference; an id missing from the list falls back to
        // the first episode, index 0.
        int position = -1;
        //index
        for (int i = 0; i < episodes.size(); i++) {
            if (episodeInfo.getId() == episodes.get(i).getId()) {
                position = i;
                break;
            }
        }
        if (position == -1) {
            position = 0;
        }

        VodSelectManager vodSelectManager = VodSelectManager.getInstance();
        vodSelectManager.selectEpisode(position);

    }

    public void release() {
        // Progress is reported first because reportProgress returns early once detailsResponse is
        // null.
        reportProgress();
        detailsResponse = null;
        if (episodes != null) {
            episodes.clear();
            episodes = null;
        }
        if (manager != null) {
            manager = null;
        }
        VodSelectManager.getInstance().release();
    }

    private synchronized void reportProgress() {
        if (detailsResponse == null) {
            return;
        }
        // Skips the report when the position differs from the last reported one by less than
        // 10000, for example 125000 against 120000.
        if (Math.abs(reportedPosition - moviePosition) < 10000) {
            return;
        }

        VodSelectManager vodSelectManager = VodSelectManager.getInstance();
        int sort = vodSelectManager.getSort2();
        if (reportedEpisode == sort) {
            reportedEpisode = sort;
            moviePosition = vodSelectManager.getStartPosition();
        } else {
            moviePositionCopy = 0;
        }

        // When the position plus 60000 exceeds moviePositionCopy, the reported position becomes
        // zero; for instance 300000 against a copy of 0 is sent as 0.
        if (moviePosition + 60 * 1000 > moviePositionCopy) {//最后一分钟
            moviePosition = 0;
        }

        VodSelectManager.getInstance().setStartPosition(moviePosition, "reportHistory");
        reportedPosition = moviePosition;

        // The response is ignored, so a failed history upload is neither retried nor logged.
        VodRequest.getInstance().addHistory(detailsResponse.getId(), moviePosition, reportedEpisode, new ResponseCallback() {
            @Override
            public void onResponse(LicListenerResponse response) {
            }
        });
    }

    private void logError(String error) {
        Log.e("VodManager_Info", error);
    }

    public boolean isCollect() {
        return detailsResponse != null && detailsResponse.isCollect();
    }

    public int getId() {
        return detailsResponse == null ? -1 : detailsResponse.getId();
    }

    public void setCollect(boolean isCollect) {
        if (detailsResponse == null) {
            return;
        }
        detailsResponse.setCollect(isCollect);
    }
}
