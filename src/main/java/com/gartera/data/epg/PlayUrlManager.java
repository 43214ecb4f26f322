/*
 * Keeps one play address per channel in TvPlayPrefs and decides when to ask TvUrlPresenter for a
 * fresh one. fetchUrl returns whatever is cached at once and starts a request when the cache is
 * missing or older than one minute. saveUrl stores the result and posts PlayUrlUpdateEvent only
 * when it differs from the stored one. onUrlRequestError posts a failure event only when no cached
 * address list with entries exists.
 */
package com.gartera.data.epg;

import com.gartera.bean.event.PlayUrlUpdateEvent;
import com.gartera.bean.response.TvUrlResponse;
import com.gartera.presenter.TvUrlPresenter;
import com.gartera.util2.GarteraLogger;
import com.gartera.util.prefs.TvPlayPrefs;

import de.greenrobot.event.EventBus;

/**
 * 专用处理播放的频道切换请求的地址管理器，全局唯一实例
 */
public class PlayUrlManager {
    private static final String TAG = "PlayUrlManager";
    private static PlayUrlManager instance;

    private PlayUrlManager() {

    }

    public static synchronized PlayUrlManager getInstance() {
        if (instance == null) {
            instance = new PlayUrlManager();
        }
        return instance;
    }

    /**
     * Reads the cache only and never starts a request.
     */
    public TvUrlResponse getCachedUrl(int channelId) {
        TvUrlResponse response = TvPlayPrefs.getInstance().getTvUrl(channelId);
        return response;
    }

    /**
     * time stays 0 when nothing is cached, which forces a request. For example, a value cached 90
     * seconds ago gives 90000 ms, which is over 60000, so a request starts but the old response is
     * still returned.
     */
    public TvUrlResponse fetchUrl(int channelId) {
        TvUrlResponse response = TvPlayPrefs.getInstance().getTvUrl(channelId);
        long time = 0;
        if (response != null) {
            time = System.currentTimeMillis() - response.getTime();
        }
        logDebug("url:" + response);
        logDebug("time:" + time);
        if (time == 0 || time > 60 * 1000) { //如果没有缓存或缓存超过一分钟，重新请求
            TvUrlPresenter presenter = new TvUrlPresenter(channelId);
            presenter.loadTvUrl();
        }
        return response;
    }

    public void saveUrl(int channelId, TvUrlResponse response) {
        if (response != null) {
            TvUrlResponse oldUrlData = TvPlayPrefs.getInstance().getTvUrl(channelId);
            TvPlayPrefs.getInstance().saveTvUrl(channelId, response);
            boolean isHave = false;
            if (oldUrlData != null) {
                // Change detection relies on TvUrlResponse.equals; when no old value exists, the
                // event is always posted.
                isHave = oldUrlData.equals(response);
            }
            logDebug("save isHave:" + isHave);
            if (!isHave) {
                EventBus.getDefault().post(new PlayUrlUpdateEvent(channelId, true));
            }
        }
    }

    public void onUrlRequestError(int channelId) {
        TvUrlResponse response = TvPlayPrefs.getInstance().getTvUrl(channelId);
        // A cached non-empty address list is still available, so no failure event is sent.
        if (response != null && response.getUrl().size() != 0) {
            logDebug("requestError urlData:" + response.getUrl().size());
        } else {
            EventBus.getDefault().post(new PlayUrlUpdateEvent(channelId, false));
        }
    }


    private void logDebug(String msg) {
        GarteraLogger.error(TAG, "" + msg);
    }
}
