/*
 * Loads the tag list for a VOD category and pages of videos filtered by tag codes. Each loaded
 * page is kept in a memory cache, so revisiting a page with the same sort order skips the network.
 * The category, sort type and filter codes from the latest loadVodList call are stored in fields
 * and reused when a response is cached and passed to the view.
 */
package com.gartera.presenter;

import android.text.TextUtils;

import com.gartera.bean.response.LicListenerResponse;
import com.gartera.bean.response.TagResponse;
import com.gartera.bean.response.VodVideoResponse;
import com.gartera.callback.TagVideoCallback;
import com.gartera.request.VodRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class VodListPresenter extends BasePresenter {

    private WeakReference<TagVideoCallback> view;
    private String detailTaskId;
    private String vodTaskId;

    /**
     * Keyed by cacheKey, and entries are never removed. Sort order is not part of the key, so
     * lookups are made only when the sort type is unchanged.
     */
    private HashMap<String, VodVideoResponse> cache;
    private String filterCodes;
    private int categoryId;
    private int sortType = 0;

    public VodListPresenter(TagVideoCallback view) {
        this.view = new WeakReference<>(view);
        this.cache = new HashMap<>();
    }

    public void loadTags(int categoryId) {
        detailTaskId = VodRequest.getInstance().getLabel(categoryId, this);
        addTaskId(detailTaskId);
    }

    public void loadVodList(int categoryId, String filterCodes, int pageIndex, int sortType) {
        VodVideoResponse response = null;
        if (this.sortType == sortType)
            response = cache.get(cacheKey(pageIndex, filterCodes));
        this.categoryId = categoryId;
        this.sortType = sortType;
        this.filterCodes = filterCodes;
        if (null != response) {
            TagVideoCallback view = this.view.get();
            if (null != view)
                view.onVideosLoaded(response, this.filterCodes);
        } else {
            // filterCodes must be comma-separated integers: "3,7" becomes {3, 7}, and any
            // non-numeric part makes Integer.valueOf throw NumberFormatException.
            if (!TextUtils.isEmpty(this.filterCodes)) {
                String[] strIds = this.filterCodes.split(",");
                int[] intIds = new int[strIds.length];
                for (int i = 0; i < intIds.length; i++)
                    intIds[i] = Integer.valueOf(strIds[i]);
                vodTaskId = VodRequest.getInstance().getVideoList(categoryId, intIds, pageIndex, 1
                        , this.sortType, 30, this);
            } else
                vodTaskId = VodRequest.getInstance().getVideoList(categoryId, null, pageIndex, 1
                        , this.sortType, 30, this);
            addTaskId(vodTaskId);
        }
    }

    private String cacheKey(int page, String tag) {
        // For category 5, page 2 and tag "3,7", the key is "5_2_3,7"; a null or empty tag gives
        // "5_2_".
        return "" + categoryId + "_" + page + "_" + (TextUtils.isEmpty(tag) ? "" : tag);
    }

    @Override
    public void onTaskSuccess(String taskId, LicListenerResponse response) {
        TagVideoCallback view = this.view.get();
        if (null != view) {
            if (taskId.equals(detailTaskId)) {
                view.onTagsLoaded(response.getDataObject(TagResponse.class));
            } else if (taskId.equals(vodTaskId)) {
                // Video lists are read with getAesObject rather than getDataObject. A null result
                // is not cached but is still sent to the view.
                VodVideoResponse data = response.getAesObject(VodVideoResponse.class);
                if (null != data)
                    this.cache.put(cacheKey(data.getCurrentPage(), filterCodes), data);
                view.onVideosLoaded(data, filterCodes);
            }
        }
    }

    @Override
    public void onTaskError(String taskId, int code, LicListenerResponse data) {
        TagVideoCallback view = this.view.get();
        if (null != view) {
            if (taskId.equals(detailTaskId))
                view.onError(code);
            else if (taskId.equals(vodTaskId))
                view.onTagSelected(code);
        }
    }

}
