/*
 * Loads the cached channel list in the background and feeds it to ChannelDataManager. Any
 * exception while loading, casting or applying it deletes the object under "tv_channel_data" and
 * starts a fresh request through LiveChannelPresenter.
 */
package com.gartera.cache.task;

import android.content.Context;
import android.os.AsyncTask;

import com.lordara.base.utils.FileObjectStore;
import com.gartera.bean.response.ChannelListResponse;
import com.gartera.data.epg.ChannelDataManager;
import com.gartera.presenter.LiveChannelPresenter;
import com.gartera.sdk.init.SdkManager;

/**
 * 从sd卡获取频道列表缓存
 */
public class ChannelLoadTask extends AsyncTask<Void, Integer, ChannelListResponse> {

    @Override
    protected ChannelListResponse doInBackground(Void... params) {
        ChannelListResponse channelListResponse;
        Context context = SdkManager.getInstance().getAppContext();
        //读取
        try {
            channelListResponse = (ChannelListResponse) FileObjectStore.loadObject(context, "tv_channel_data");
            ChannelDataManager.getInstance().loadFromLocal(channelListResponse);
        } catch (Exception e) {
            e.printStackTrace();
            //删除损坏的缓存文件
            FileObjectStore.deleteObject(context, "tv_channel_data");
            //重新请求
            new LiveChannelPresenter(false).requestAnyway("Exception");
        }
        // The result is always null, so onPostExecute receives null and only calls through to the
        // superclass.
        return null;
    }

    @Override
    protected void onPostExecute(ChannelListResponse channelListResponse) {
        super.onPostExecute(channelListResponse);
    }
}
