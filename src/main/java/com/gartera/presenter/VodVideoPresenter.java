/*
 * Loads one page of videos for a video id and category, from either the lock list or the regular
 * list, and reports it to a weakly held listener. At level 1 it first checks an in-memory cache
 * keyed by video and category id, and a cache hit returns without a request. When a banner ad is
 * available, it is taken before the request and the page size shrinks by one to make room. A
 * fetched response gets the ad inserted second when at least two videos come back, and is then
 * cached.
 */
package com.gartera.presenter;

import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.VodVideoResponse;
import com.gartera.bean.response.ad.AdBean;
import com.gartera.bean.response.bean.VideoSourceBean;
import com.gartera.callback.VodVideoContract.VodVideoListener;
import com.gartera.ad.manager.AdObtainManager;
import com.gartera.request.VodRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * 视频列表
 */
public class VodVideoPresenter extends BasePresenter {
    private WeakReference<VodVideoListener> viewRef;
    /**
     * Track the newest request; replies use them for the cache key and the view call, and errors
     * reset both to -1.
     */
    private int categoryId = -1;
    private int videoId = -1;
    private AdBean adBean;
    private boolean fromCache;
    /**
     * Keys look like "12_3" for video 12 in category 3; entries are never removed, so a repeat
     * level-1 load reuses the stored response, ad included.
     */
    private HashMap<String, VodVideoResponse> mCacheVideos = new HashMap<>();

    public VodVideoPresenter(VodVideoListener listener, boolean isLock) {
        fromCache = isLock;
        viewRef = new WeakReference<>(listener);
    }

    private String getCacheId(int videoId, int categoryId) {
        return videoId + "_" + categoryId;
    }

    public void loadVideo(int videoId, int categoryId, int level) {
        this.videoId = videoId;
        this.categoryId = categoryId;
        VodVideoResponse response = null;

        // Only level 1 reads the cache; other levels always send a request, though their replies
        // are still cached.
        if (1 == level) {
            String id = getCacheId(this.videoId, this.categoryId);
            response = mCacheVideos.get(id);
        }

        if (response != null) {
            VodVideoListener listener = viewRef.get();
            if (listener != null) {
                listener.onLoading();
                listener.onVideosLoaded(response,this.videoId);
            }
        } else {
            VodRequest request = VodRequest.getInstance();
            adBean = AdObtainManager.getInstance().nextBannerAd();
            // 30 items per page, or 29 when a banner ad was obtained, so the ad takes the
            // thirtieth slot.
            int pageSize = adBean == null ? 30 : (30 - 1);
            // Pending tasks are cancelled first so an older reply cannot overwrite this one.
            cancelTasks();
            if (fromCache) {
                String taskId = request.getLockList(videoId, categoryId, level, 1, pageSize, this);
                addTaskId(taskId);
            } else {
                String taskId = request.getVideoList(videoId, null, categoryId, level, 1, pageSize, this);
                addTaskId(taskId);
            }
        }
    }

    public void loadVideo(int videoId, int categoryId) {
        loadVideo(videoId, categoryId, 1);
    }

    @Override
    public void onTaskSuccess(String taskId, LicListenerResponse bean) {
        if (viewRef.get() != null) {
            viewRef.get().onLoading();
            VodVideoResponse response = bean.getAesObject(VodVideoResponse.class);
            if (response != null) {    // 广告处理
                response = attachAd(response);
                viewRef.get().onVideosLoaded(response,videoId);
            } else {
                viewRef.get().onLoading();
                viewRef.get().onLoadError("");
            }

        }
    }

    @Override
    public void onTaskError(String taskId, int code, LicListenerResponse bean) {
        videoId = -1;
        categoryId = -1;
        if (viewRef.get() != null) {
            viewRef.get().onLoading();
            viewRef.get().onLoadError("");
        }
    }

    private VodVideoResponse attachAd(VodVideoResponse response) {
        List<VideoSourceBean> videos = response.getVideoData();
        if (videos != null) {
            int size = videos.size();
            if (size > 0) {
                // The ad needs at least two videos, so with one video it is not inserted.
                if (size > 1 && adBean != null) {
                    VideoSourceBean ad = new VideoSourceBean();
                    ad.setAdBean(adBean);
                    // Index 1 puts the ad second, after the first video, and changes the
                    // response's list in place; adBean is cleared so a later reply cannot insert
                    // it again.
                    videos.add(1, ad);
                    adBean = null;
                }
                // Empty or missing video lists are not cached, so the next level-1 load sends a
                // request again.
                mCacheVideos.put(getCacheId(videoId, categoryId), response);
            }
        }
        return response;
    }

}
