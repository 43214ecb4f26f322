/*
 * Sends the video-on-demand requests: favourites, watch history, categories, lists, child-lock
 * content, details, play URL, search and labels. Each method builds a withSn key, wraps its
 * arguments in a data bean, and hands key, bean and a "v3/hwvod" path to buildSignedRequest. That
 * method sends a user-mode PriLicRequest and returns the string from its send. Listing, category,
 * search and label bodies have prepareLockTye called on them before sending. Every call passes
 * reqMode 1 except getVodUrl, which takes the default 0.
 */
package com.gartera.request;

import com.gartera.bean.data.DetailsData;
import com.gartera.bean.data.HistoryData;
import com.gartera.bean.data.IdData;
import com.gartera.bean.data.IdListData;
import com.gartera.bean.data.LockData;
import com.gartera.bean.data.SearchGlobalData;
import com.gartera.bean.data.VideoListData;
import com.gartera.bean.data.VodUrlData;

public class VodRequest extends BaseRequest {
    private static VodRequest instance;

    /**
     * Created on the first call and reused by every later call.
     */
    public static VodRequest getInstance() {
        if (instance == null) {
            instance = new VodRequest();
        }
        return instance;

    }

    private VodRequest() {
    }

    /**
     * 添加收藏
     */
    public String collectVideo(int id, ResponseCallback listener) {
        String key = withSn("vodCollect");
        return buildSignedRequest(key, new IdData(id), "v3/hwvod/collect", 1, listener);
    }

    /**
     * 获取收藏列表
     */
    public String getCollectionList(int categoryId, ResponseCallback listener) {
        String key = withSn("vodCollect");
        // The category id travels in a LockData rather than a plain IdData, so the lock
        // preparation on the next line can run on it.
        LockData lockData = new LockData(categoryId);
        lockData.prepareLockTye();
        return buildSignedRequest(key, lockData, "v3/hwvod/collectList", 1, listener);
    }

    /**
     * 移除收藏
     */
    public String deleteCollection(int id, ResponseCallback listener) {
        // Wraps the single id in a one-element array so both overloads share the delCollect
        // request and its IdListData body.
        return deleteCollection(new int[]{id}, listener);
    }

    /**
     * 移除收藏
     */
    public String deleteCollection(int[] ids, ResponseCallback listener) {
        String key = withSn("vodCollect");
        return buildSignedRequest(key, new IdListData(ids), "v3/hwvod/delCollect", 1, listener);
    }

    /**
     * 添加历史记录
     */
    public String addHistory(int id, long position, int videoSourceNo, ResponseCallback listener) {
        // The playback position goes into the time field and the source number into sort. For
        // example, id 7 at position 120000 from source 2 sends id 7, time 120000 and sort 2.
        String key = withSn("vodHistory");
        HistoryData data = new HistoryData();
        data.setId(id);
        data.setSort(videoSourceNo);
        data.setTime(position);
        return buildSignedRequest(key, data, "v3/hwvod/history", 1, listener);
    }

    /**
     * 获取历史记录列表
     */
    public String getHistoryList(int categoryId, ResponseCallback listener) {
        String key = withSn("vodHistory");
        LockData lockData = new LockData(categoryId);
        lockData.prepareLockTye();
        return buildSignedRequest(key, lockData, "v3/hwvod/historyList", 1, listener);
    }

    /**
     * 删除历史记录
     */
    public String deleteHistory(int[] ids, ResponseCallback listener) {
        String key = withSn("vodHistory");
        return buildSignedRequest(key, new IdListData(ids), "v3/hwvod/delHistory", 1, listener);
    }

    /**
     * 点播类目
     */
    public String getCategory(ResponseCallback listener) {
        String key = withSn("userSn");
        // Category and lock category both send a LockData with no id; they differ in key name
        // ("userSn" versus "category") and path.
        LockData lockData = new LockData();
        lockData.prepareLockTye();
        return buildSignedRequest(key, lockData, "v3/hwvod/category", 1, listener);
    }

    /**
     * 点播列表
     */
    public String getVideoList(int categoryId, int[] labelIds, int menuId, int label, int order,
                               int pageSize, ResponseCallback listener) {
        String key = withSn("video");
        // labelIds may hold several ids and menuId is the third constructor argument. The
        // statistics label, order label and page size are set after lock preparation.
        VideoListData videoListData = new VideoListData(categoryId, labelIds, menuId);
        videoListData.prepareLockTye();
        videoListData.setStatisticsLabel(label);
        videoListData.setOrderLabel(order);
        videoListData.setPageSize(pageSize);
        return buildSignedRequest(key, videoListData, "v3/hwvod/list", 1, listener);
    }

    /**
     * 儿童锁类目
     */
    public String getLockCategory(ResponseCallback listener) {
        String key = withSn("category");
        LockData lockData = new LockData();
        lockData.prepareLockTye();
        return buildSignedRequest(key, lockData, "v3/hwvod/lockCategory", 1, listener);
    }

    /**
     * 儿童锁列表
     */
    public String getLockList(int id, int page, int label, int order, int pageSize, ResponseCallback listener) {
        String key = withSn("video");
        // The id and page are passed to the constructor and then set again explicitly, and the
        // label ids are null here.
        VideoListData videoListData = new VideoListData(id, null, page);
        videoListData.setId(id);
        videoListData.setPage(page);
        videoListData.prepareLockTye();
        videoListData.setStatisticsLabel(label);
        videoListData.setOrderLabel(order);
        videoListData.setPageSize(pageSize);
        return buildSignedRequest(key, videoListData, "v3/hwvod/lockList", 1, listener);
    }

    /**
     * 点播详情
     */
    public String getDetails(int videoId, ResponseCallback listener) {
        String key = withSn("video");
        // Details and play URL use the same "video" key as the list and search calls.
        return buildSignedRequest(key, new DetailsData(videoId), "v3/hwvod/details", 1, listener);
    }

    /**
     * 获取播放地址
     */
    public String getVodUrl(int videoId, int sourceId, ResponseCallback listener) {
        String key = withSn("video");
        // The video id and source id travel together in one VodUrlData body, with no lock
        // preparation.
        return buildSignedRequest(key, new VodUrlData(videoId, sourceId), "v3/hwvod/url", listener);

    }

    /**
     * 搜索
     */
    public String search(int searchType, String keyword, int categoryId, ResponseCallback listener) {
        String key = withSn("video");
        // The search type, keyword and category id go into one SearchGlobalData, which gets the
        // same lock preparation as the list bodies.
        SearchGlobalData searchData = new SearchGlobalData(searchType, keyword, categoryId);
        searchData.prepareLockTye();
        return buildSignedRequest(key, searchData, "v3/hwvod/search", 1, listener);
    }

    /**
     * 标签
     */
    public String getLabel(int categoryId, ResponseCallback listener) {
        String key = withSn("label");
        // Uses an IdData with lock preparation, whereas collectVideo sends its IdData without it.
        IdData idData = new IdData(categoryId);
        idData.prepareLockTye();
        return buildSignedRequest(key, idData, "v3/hwvod/label", 1, listener);
    }
}
