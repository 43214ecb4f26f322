/*
 * Chooses which episode of the current video to play and fetches its playback URL, announcing
 * results on the default EventBus. Its state is a position index into the episode list, the
 * matching sort value and episode id, a start position, URL responses cached per episode id, and
 * outstanding requests kept per index. selectEpisode, next and start lead to selectUrl, which
 * clamps the index and then publishes a cached URL or issues a request whose answer comes back
 * through onResponse. initHistory only positions the index and sort.
 */
package com.gartera.player.vod;

import android.util.Log;
import android.util.SparseArray;

import com.gartera.bean.event.vod.VodErrorEvent;
import com.gartera.bean.event.vod.VodTimeProgressChangeEvent;
import com.gartera.bean.event.vod.VodTitleUpdateEvent;
import com.gartera.bean.event.vod.VodUpdateEpisodeEvent;
import com.gartera.bean.event.vod.VodUrlSelectEvent;
import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.VodUrlResponse;
import com.gartera.bean.response.bean.EpisodeInfo;
import com.gartera.bean.response.bean.History;
import com.gartera.config.PlayConfig;
import com.gartera.request.ResponseCallback;
import com.gartera.request.VodRequest;
import com.zalnotix.base.http.HttpManager;

import de.greenrobot.event.EventBus;

import java.util.List;

public class VodSelectManager implements ResponseCallback {
    private static VodSelectManager selectManager;

    private VodSelectManager() {

    }

    public static synchronized VodSelectManager getInstance() {
        if (selectManager == null) {
            selectManager = new VodSelectManager();
        }
        return selectManager;
    }

    private List<EpisodeInfo> episodes;
    private int definition = 0;
    private int sort = 0;
    /**
     * A value of -1 means no episode has been positioned yet; initHistory uses it to detect that
     * no history sort matched.
     */
    private int index = -1;
    private int episodeId;

    private int episodeCount = 0;

    private String requestId;
    private VodUrlResponse urlResponse;
    /**
     * While true, setIndex keeps the start position instead of resetting it, so a history position
     * survives the first index change.
     */
    private boolean fromHistory = false;
    private boolean autoPlay = true;
    private long startPosition;

    private boolean urlLoaded = false;

    /**
     * Keyed by the index at request time and cleared in onResponse for whatever the index is then;
     * an index with an entry here is not requested again.
     */
    private SparseArray<Integer> pendingRequests = new SparseArray<>(); // index - episodeId
    private SparseArray<VodUrlResponse> urlCache = new SparseArray<>();// episodeId - VodUrlResponse

    public void setEpisodes(List<EpisodeInfo> episodes) {
        this.episodes = episodes;

        if (episodes != null) {
            episodeCount = episodes.size();
        } else {
            episodeCount = 0;
        }
    }

    /**
     * selectUrl returns false only when there are no episodes, and then neither the progress event
     * nor the episode-list event is posted.
     */
    public void start() {
        boolean validSelect = selectUrl("start");

        if (!validSelect) {
            return;
        }
        EventBus.getDefault().post(new VodTimeProgressChangeEvent());
        EventBus.getDefault().post(new VodUpdateEpisodeEvent(episodes, index));
    }

    //选集
    public void selectEpisode(int index) {
        if (episodes == null) {
            return;
        }
        setIndex(index, "select");
        updateSort();
        selectUrl("select");

    }

    //下一集
    public void next() {
        // Order 1 means descending, 2 means infer from the first two episodes, and any other value
        // means ascending; with sorts 10 then 9 under order 2, the index steps down by one.
        int vodEpisodeOrder = PlayConfig.getInstance().getVodEpisodeOrder();
        boolean isDesc = false;

        if (vodEpisodeOrder == 1) {
            isDesc = true;
        }

        //通过前两集的排序码来判断升序或降序
        if (vodEpisodeOrder == 2 && episodeCount > 1) {
            isDesc = episodes.get(0).getSort() > episodes.get(1).getSort();
        }

        if (isDesc) {
            index--;
        } else {
            index++;
        }

        // Past either end, error 4101 is posted and the index stays out of range; selectUrl clamps
        // it on the next selection.
        if ((isDesc && index < 0) || (!isDesc && index >= episodeCount)) {
            EventBus.getDefault().post(new VodErrorEvent(4101));
            return;
        }

        setStartPosition(0, "select");
        selectEpisode(index);
    }

    /**
     * Package-private so that VodInfoManager.setDetails can call it after setEpisodes; it sets
     * fromHistory so the history start position is kept while the index is first set.
     */
    void initHistory(History history) {
        fromHistory = true;

        if (history != null) {
            logDebug("history:" + history.toString());
            setSort(history.getSort());
            setStartPosition(history.getViewTime(), "initHistory 1");
        }

        if (episodeCount == 0) {
            return;
        }
        //set index
        for (int i = 0; i < episodeCount; i++) {
            if (sort == episodes.get(i).getSort()) {
                setIndex(i, "for");
                fromHistory = false;
                break;
            }
        }
        //如果查询到最后也没查到集数停在该集，就依据全局配置的集数顺序来决定停留在某集
        if (-1 == index) {
            switch (PlayConfig.getInstance().getVodEpisodeOrder()) {
                case 0:
                case 2:
                    setIndex(0, "asc");
                    fromHistory = false;
                    break;
                case 1:
                    setIndex(episodeCount - 1, "dse");
                    fromHistory = false;
                    break;
            }
            //从头开始播放
            setStartPosition(0, "initHistory 2");
        }

        // Sort is re-read from the chosen episode so it matches the index even when the history
        // pointed to a sort that is not in the list.
        updateSort();
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }

    public int getSort2() {
        return sort;
    }

    private void setSort(int sort) {
        this.sort = sort;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(long startPosition, String where) {
        this.startPosition = startPosition;
    }

    public void release() {
        // The episodes list is the one VodInfoManager passed in, so clearing it here also empties
        // that manager's reference.
        HttpManager.getInstance().cancelRequest(requestId);

        if (episodes != null) {
            episodes.clear();
            episodes = null;
        }
        if (urlCache != null) {
            urlCache.clear();
            urlCache = null;
        }
        if (selectManager != null) {
            selectManager = null;
        }
    }

    @Override
    public void onResponse(LicListenerResponse baseResponse) {
        // The pending entry removed and the cache key used are the index and episode id current
        // when the response arrives.
        pendingRequests.remove(index);
        if (baseResponse.isSuccess()) {
            VodUrlResponse vodUrlResponse = baseResponse.getDataObject(VodUrlResponse.class);
            if (vodUrlResponse != null) {
                urlLoaded = true;
                urlResponse = vodUrlResponse;
                urlCache.put(episodeId, urlResponse);
                publishUrl();
            }
        } else {
            // On failure the next episode in ascending position is tried, e.g. index 2 of 5 moves
            // to 3 and is requested; past the last one, error 4101 is posted.
            index++;
            if (index >= episodeCount) {
                postError(4101);
            } else {
                selectUrl("onResponse");
            }
        }
    }


    private boolean selectUrl(String where) {
        Log.e("VodManager_Select", "selectUrl where:" + where);
        urlResponse = null;
        //判断集总数
        if (episodeCount == 0) {
            postError(4097);
            return false;
        }

        // Clamps the index: with 5 episodes, -1 becomes 0 and 7 becomes 4.
        if (index < 0) {
            index = 0;
        } else if (index >= episodeCount) {
            index = episodeCount - 1;
        }
        EventBus.getDefault().post(new VodTitleUpdateEvent(sort, index));
        episodeId = episodes.get(index).getId();

        VodUrlResponse cachedUrlResponse = urlCache.get(episodeId);
        // Without a cached URL a request is sent, unless one is already pending for this index; in
        // that case nothing is published now and onResponse delivers the result later.
        if (cachedUrlResponse == null) {
            Integer requestEpisodeId = pendingRequests.get(index);
            if (requestEpisodeId == null) {
                urlLoaded = false;
                pendingRequests.put(index, episodeId);
                requestId = VodRequest.getInstance().getVodUrl(definition, episodeId, this);
            }
        } else {
            urlResponse = cachedUrlResponse;
            publishUrl();
        }

        return true;
    }

    private void publishUrl() {
        // When autoPlay is off the URL stays in urlResponse for hasUrl without being published.
        if (!autoPlay) {
            return;
        }
        if (urlResponse == null) {
            EventBus.getDefault().post(new VodErrorEvent(4102));
            return;
        }
        EventBus.getDefault().post(new VodUrlSelectEvent(urlResponse, startPosition));
    }

    //从集内获取集号(特殊)
    private void updateSort() {
        if (-1 == index || index < 0 || index >= episodeCount) {
            setSort(0);
        } else {
            setSort(episodes.get(index).getSort());
        }
    }

    private void setIndex(int temp, String from) {
        // Clamps into range; with 5 episodes 9 becomes 4, and with no episodes any positive value
        // becomes -1.
        if (temp <= 0) {
            temp = 0;
        } else if (temp >= episodeCount) {
            temp = episodeCount - 1;
        }
        // Moving to a different index outside history restoring restarts playback at 0;
        // re-selecting the same index keeps the position.
        if (!fromHistory && this.index != temp) {
            setStartPosition(0, "setPosition");
        }
        this.index = temp;
        logDebug("setPosition " + from + ":" + index);
    }

    private void postError(int errorCode) {
        EventBus.getDefault().post(new VodErrorEvent(errorCode));
    }

    private void logDebug(String msg) {
        Log.e("VodManager_Select", msg);
    }

    public int getEpisodeId() {
        return episodeId;
    }

    public boolean hasUrl() {
        return urlResponse != null;
    }

    public EpisodeInfo getCurrentEpisode() {
        if (episodeCount == 0)
            return null;
        if (episodes != null && index >= 0 && index < episodeCount) {
            return episodes.get(index);
        }
        return null;
    }
}
