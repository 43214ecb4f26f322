/*
 * Sends the live-channel requests: channel list, play URL, EPG, favourites and watch history. The
 * single shared instance handles each call the same way. It builds a key of the form "name="
 * followed by the device serial from withSn, wraps the arguments in a data bean, and passes both
 * with a "/v3/hwlive" path to buildSignedRequest. That method sends a user-mode PriLicRequest and
 * returns the string from its send. Calls pass reqMode 1, except channel URL and add or remove
 * favourite, which take the default 0.
 */
package com.gartera.request;

import com.gartera.bean.IdBean;
import com.gartera.bean.data.EpgListData;
import com.gartera.bean.data.IdData;
import com.gartera.bean.data.IdListData;
import com.gartera.bean.data.UrlData;
import com.gartera.bean.data.VersionData;

public class ChannelRequest extends BaseRequest {
    private static ChannelRequest instance;

    /**
     * Created on the first call; every later call returns that same object.
     */
    public static ChannelRequest getInstance() {
        if (instance == null) {
            instance = new ChannelRequest();
        }
        return instance;
    }

    private ChannelRequest() {
    }

    /**
     * 获取频道列表
     */
    public String getChannelList(long version, ResponseCallback listener) {
        String key = withSn("channelList");
        return buildSignedRequest(key, new VersionData(version), "/v3/hwlive/channelList", 1, listener);
    }

    /**
     * 获取播放地址
     */
    public String getChannelUrl(int channelId, ResponseCallback listener) {
        String key = withSn("channelUrl");
        return buildSignedRequest(key, new UrlData(channelId), "/v3/hwlive/url", listener);
    }

    /**
     * 获取 EPG 信息
     */
    public String getEpgList(int channelId, String startDate, int version, ResponseCallback listener) {
        // Date-based form: the day count is fixed at 0 and the caller's version is sent with the
        // start date.
        return getEpgList(channelId, startDate, 0, version, listener);
    }

    public String getEpgList(int channelId, int countNum, ResponseCallback listener) {
        // Count-based form: the time is an empty string and the version is 0, so only countNum
        // varies. For example, countNum 3 sends days 3 with version 0.
        return getEpgList(channelId, "", countNum, 0, listener);
    }

    private String getEpgList(int channelId, String time, int countNum, int version, ResponseCallback listener) {
        String key = withSn("epgList");
        EpgListData epgListData = new EpgListData();
        epgListData.setId(channelId);
        epgListData.setTime(time);
        epgListData.setDays(countNum);
        epgListData.setVersion(version);
        return buildSignedRequest(key, epgListData, "/v3/hwlive/epgList", 1, listener);
    }

    /**
     * 添加频道收藏
     */
    public String addCollection(int channelId, ResponseCallback listener) {
        String key = withSn("collection");
        return buildSignedRequest(key, new IdData(channelId), "/v3/hwlive/addCollection", listener);
    }

    /**
     * 移除频道收藏
     */
    public String deleteCollection(int channelId, ResponseCallback listener) {
        // Wraps the single id in a one-element array so both overloads share one path and one
        // IdListData body.
        return deleteCollection(new int[]{channelId}, listener);
    }

    /**
     * 移除多个频道收藏
     */
    public String deleteCollection(int[] channelId, ResponseCallback listener) {
        String key = withSn("collection");
        return buildSignedRequest(key, new IdListData(channelId), "/v3/hwlive/deleteCollection", listener);
    }

    /**
     * 获取收藏频道列表
     */
    public String getCollectionList(ResponseCallback listener) {
        String key = withSn("collection");
        return buildSignedRequest(key, null, "/v3/hwlive/collectionList", 1, listener);
    }

    /**
     * 添加频道观看记录
     */
    public String addHistory(int channelId, ResponseCallback listener) {
        // Unlike the other channel calls, this one sends an empty key rather than a serial-based
        // one, and its body is an IdBean.
        return buildSignedRequest("", new IdBean(channelId), "/v3/hwlive/addHistory", 1, listener);
    }

}
